/*
 * Stand-in for android.content.pm.IPackageInstallObserver, the hidden AIDL callback of the
 * platform's old PackageManager.installPackage (removed from the framework long ago and never in
 * the public SDK). It has the shape the AIDL compiler gave it: the interface with its one oneway
 * call and an abstract Binder-backed Stub that apps subclass. The launcher's silent install
 * (ShellUtil, DownloadHD, LauncherRecommend) reports its result through it.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

	/** Called once an install ends; returnCode is 1 on success, a negative INSTALL_FAILED_* code otherwise. */
	void packageInstalled(String packageName, int returnCode) throws RemoteException;

	public static abstract class Stub extends Binder implements IPackageInstallObserver {
		private static final String DESCRIPTOR = "android.content.pm.IPackageInstallObserver";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
