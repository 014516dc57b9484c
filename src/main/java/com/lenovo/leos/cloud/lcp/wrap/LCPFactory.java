/*
 * Lazily created singleton that holds a map of API objects keyed by name. singletonAPI looks up an
 * entry by the enum constant's toString and returns null when no entry exists.
 */
package com.lenovo.leos.cloud.lcp.wrap;

import java.util.HashMap;
import java.util.Map;

public class LCPFactory
{

    public static enum APINAME
    {
    };

    private static LCPFactory inst;

    // 单例 API，key：APINAME 名称
    Map<String, Object> singletonObjs = new HashMap<String, Object>();

    protected LCPFactory()
    {
    }

    public static LCPFactory I()
    {
        synchronized (LCPFactory.class)
        {
            if (inst == null) inst = new LCPFactory();
            return inst;
        }
    }

    public Object singletonAPI(APINAME apiName)
    {
        String nameStr = apiName.toString();
        return singletonObjs.containsKey(nameStr) ? singletonObjs.get(nameStr) : null;
    }

}
