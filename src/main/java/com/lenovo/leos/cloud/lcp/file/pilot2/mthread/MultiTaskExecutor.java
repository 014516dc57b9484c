/*
 * Starts the parallel read and write tasks of one transfer on a cached thread pool shared by the
 * whole process. Each method creates as many tasks as the odometer gives. All tasks share that
 * odometer, the pipe and the assistant. Each task is given its own Future, and the list is
 * returned for a PilotFuture to wait on.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipe;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.OutputPipe;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MultiTaskExecutor {

    /**
     * Thread count requested when the read odometer is loaded from the pipe; the count actually
     * used comes from the returned odometer.
     */
    public static final int READ_THEAD_COUNT = 3;

    private static final MultiTaskExecutor single = new MultiTaskExecutor();

    /**
     * A cached pool creates threads as needed and reuses idle ones, so every transfer's tasks run
     * at once with no fixed limit.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    private MultiTaskExecutor() {
    }

    public static MultiTaskExecutor getInstance() {
        return single;
    }

    public List<ThreadTask> writeObject(
            InputPipe inputPipe,
            TaskAssistant taskAssitant,
            WriteOdometer uploadOdometer) {
        int threadCount = uploadOdometer.getThreadCount();
        List<ThreadTask> taskList = new ArrayList<ThreadTask>(threadCount);
        for (int i = 0; i < threadCount; i++) {
            WriteTask task = new WriteTask(taskAssitant, uploadOdometer, inputPipe);
            Future<String> future = executorService.submit(task);
            task.setFuture(future);
            taskList.add(task);
        }
        return taskList;
    }

    public List<ThreadTask> readObject(OutputPipe<Serializable> outputPipe,
            TaskAssistant taskAssitant) throws IOException {
        ReadOdometer readOdometer = outputPipe.loadOdometer(READ_THEAD_COUNT);
        int threadCount = readOdometer.getThreadCount();
        List<ThreadTask> taskList = new ArrayList<ThreadTask>(threadCount);
        for (int i = 0; i < threadCount; i++) {
            ReadTask task = new ReadTask(taskAssitant, readOdometer, outputPipe);
            Future<String> future = executorService.submit(task);
            task.setFuture(future);
            taskList.add(task);
        }
        return taskList;
    }
}
