/*
 * Static helpers shared by the apps configuration code. They convert between screen/cell positions
 * and one linear slot index for a given grid size. They also locate and decode icon bitmaps stored
 * under the app's files directory. The comparator orders workspace containers by their starting
 * slot.
 */
package com.lenovo.launcher.appsconfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lenovo.launcher.backup.ConstantAdapter;

import java.io.File;
import java.util.Comparator;

public class AppsConfigUtil {
    
    public static int getPositionIndex(int screen, int cellX, int cellY, int countX, int countY){
        // Each screen holds countX*countY slots, read row by row. For example, with a 4x5 grid,
        // screen 1 cell (2,3) gives 20 + 12 + 2 = 34.
        return screen * countX * countY + cellY * countX + cellX;
    }
    
    public static void getPositionArray(int[] position, int index, int countX, int countY){
        if(position == null){
            position = new int[3];
        }
        // Inverse of getPositionIndex, writing the screen, cellX and cellY into the array. For
        // example, 34 on a 4x5 grid gives 34/20 = 1, 34%4 = 2, and (34%20)/4 = 3.
        position[0] = index / (countX * countY);
        position[1] = index % (countX);
        position[2] = index % (countX * countY) / countX;
    }
    
    public static String getDirInLbk(Context context){
        return ConstantAdapter.getMyPackageDir(context) + "//files///other/";
    }
    
    public static Bitmap getIconShortcut(Context context, String shortcutName){
        return getIcon(context, shortcutName, false);
    }
    
    public static Bitmap getIconWidget(Context context, String widgetIcon){
        return getIcon(context, widgetIcon, true);
    }
    
    public static Bitmap getIcon(Context context, String iconName, boolean isWidget){
        Bitmap bitmap = null;
        if(context != null && iconName != null){
            String path = getDirInLbk(context);
            // Builds the base directory plus "/widget/" or "/shortcut/" plus the icon name.
            String fileName = path + (isWidget ? AppsConfigConstant.ICON_DIR_WIDGET : AppsConfigConstant.ICON_DIR_SHORTCUT) + iconName;
            File file = new File(fileName);
            // Returns null when the context or name is null, or when no file exists at that path.
            if(file.exists()){
                bitmap = BitmapFactory.decodeFile(fileName);
            }
        }
        return bitmap;
    }
    
    public static class ContainerInfoComparator implements Comparator<AppsConfigHandler.ContainerInfo>  {
        private int mCountX;
        private int mCountY;
        
        ContainerInfoComparator(int countX, int countY){
            mCountX = countX;
            mCountY = countY;
        }

        @Override
        public final int compare(AppsConfigHandler.ContainerInfo a, AppsConfigHandler.ContainerInfo b) {
            int index1 = AppsConfigUtil.getPositionIndex(a.screen, a.cellX, a.cellY, mCountX, mCountY);
            int index2 = AppsConfigUtil.getPositionIndex(b.screen, b.cellX, b.cellY, mCountX, mCountY);
            // Orders containers by ascending start slot. Containers with the same start compare as
            // equal.
            return index1>index2 ? 1 : (index1<index2 ? -1 : 0);
        }
    }
}
