/*
 * Makes a weekday text item clickable: it builds the view through its DrawItem_Text parent, then
 * routes taps to the plug's DateAndWeeklistener, which the date item shares. The constructor tags
 * the item with type "TextWeek".
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class DrawItem_Text_Week extends DrawItem_Text{
    private final static String LOG_CLASS_NAME = "DrawItem_Text_Week";

    DrawItem_Text_Week(){
        mType = "TextWeek";
    }

    @Override
    final void createView(View v, ViewGroup p, Context ctx, Resources res, LayoutInflater inf, CodeThemeScript1Plug codeThemeScript1Plug){
        if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "createView", "View " + v, "ViewGroup " + p, "Context " + ctx, "Resources " + res, "LayoutInflater " + inf, "CodeThemeScript1Plug " + codeThemeScript1Plug);

        // The parent fills mView, so the listener can only be attached afterwards, and only if a
        // view exists.
        super.createView(v, p, ctx, res, inf, codeThemeScript1Plug);
        if(mView != null){
            mView.setOnClickListener(codeThemeScript1Plug.DateAndWeeklistener);
        }
    }
}
