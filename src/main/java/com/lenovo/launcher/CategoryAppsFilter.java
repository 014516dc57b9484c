/*
 * Decides which apps are left out of categorising: the launcher's own and theme packages, two
 * contacts activities, messaging, browser and one lock package.
 */
package com.lenovo.launcher;

public class CategoryAppsFilter {

	private CategoryAppsFilter(){
		
	}
	
	/**
	 * Matches only a non-null className naming one of the two activities; package-only calls pass
	 * null, so they never match.
	 */
	private static boolean ismyContacts(String packageName,String className ){
		 if((packageName.equals("com.android.contacts")&&className!=null&&className.equals("com.android.contacts.activities.DialtactsActivity"))
			||(packageName.equals("com.android.contacts")&&className!=null&&className.equals("com.android.contacts.activities.PeopleActivity"))){
			return true;
		}
		return false;
	}
	
	/**
	 * A null name is never filtered; contains() also catches longer names holding these strings.
	 */
	public static boolean filterPackageName(String packageName,String className){
		if(packageName==null){
			return false;
		}
		if(packageName.contains("com.lenovo.launcher.theme")
			||packageName.contains("com.lenovo.launcher")
			||ismyContacts(packageName,className) 
			||packageName.equals("com.android.mms")
			||packageName.equals("com.lenovo.mms")
			||packageName.equals("com.lenovo.ideafriend")
			||packageName.equals("com.android.browser")
			||packageName.contains("com.qigame.lock")
			){
			return true;
	  }
		return false;
	 }
}
