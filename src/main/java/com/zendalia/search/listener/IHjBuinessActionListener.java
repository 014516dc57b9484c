/*
 * Callback interface that receives a business action type together with any number of string
 * parameters.
 */
package com.zendalia.search.listener;

import com.zendalia.search.bean.HjBuinessActionType;

public interface IHjBuinessActionListener {

    /**
     * 商业动作回调
     *
     * @param action
     * @param params
     */
    public void onAction(HjBuinessActionType action, String... params);

}
