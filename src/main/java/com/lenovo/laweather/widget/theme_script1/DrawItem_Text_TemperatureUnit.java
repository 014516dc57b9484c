package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Text item for the temperature unit sign of a theme widget; a tap goes to the plug's Weatherlistener.
 */
class DrawItem_Text_TemperatureUnit extends DrawItem_Text {
    private final static String LOG_CLASS_NAME = "DrawItem_Text_TemperatureUnit";

    DrawItem_Text_TemperatureUnit(){
        mType = "TemperatureUnit";
    }

    @Override
    final void createView(View v, ViewGroup p, Context ctx, Resources res, LayoutInflater inf, CodeThemeScript1Plug codeThemeScript1Plug){
        if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "createView", "View " + v, "ViewGroup " + p);

        super.createView(v, p, ctx, res, inf, codeThemeScript1Plug);
        if(mView != null){
            mView.setOnClickListener(codeThemeScript1Plug.Weatherlistener);
        }
    }
}
