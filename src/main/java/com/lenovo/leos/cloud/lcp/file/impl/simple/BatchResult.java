package com.lenovo.leos.cloud.lcp.file.impl.simple;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a batch upload: a result code (0 ok, as the single upload's codes) and one entry per
 * file that was stored.
 */
public class BatchResult {

	private int result;
	private List<ResultObject> resultObjectList = new ArrayList<ResultObject>();

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<ResultObject> getResultObjectList() {
		return resultObjectList;
	}

	public void setResultObjectList(List<ResultObject> resultObjectList) {
		this.resultObjectList = resultObjectList == null ? new ArrayList<ResultObject>() : resultObjectList;
	}

	/** One stored file: its name, where the server keeps it and its length in bytes. */
	public static class ResultObject {
		private final String name;
		private final String location;
		private final long length;

		public ResultObject(String name, String location, long length) {
			this.name = name;
			this.location = location;
			this.length = length;
		}

		public String getName() {
			return name;
		}

		public String getLocation() {
			return location;
		}

		public long getLength() {
			return length;
		}

		@Override
		public String toString() {
			return name + "@" + location + "(" + length + ")";
		}
	}

	/** Receives each file of a batch download, by object key, in the order the server sends them. */
	public interface BatchDownloadVisitor {
		void onVisit(String key, byte[] data) throws FileNotFoundException, IOException, BusinessException;
	}
}
