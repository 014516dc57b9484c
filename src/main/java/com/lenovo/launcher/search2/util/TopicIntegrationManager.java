/*
 * Resolves item type strings to FindItemBeanWrapper subclasses and builds instances, Parcelable
 * creators and views for them through reflection. The candidate classes come from ClassUtil when
 * the singleton is first created. Each type string is matched against the types listed in a
 * class's ItemClassify annotation, and the resulting class, creator and JSONObject constructor are
 * cached in static maps keyed by type. Inflated views must implement ITopicView, are tagged with
 * their item, and get like state set up when they support it.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.launcher.search2.bean.EmptyItemBean;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.ItemClassify;
import com.lenovo.launcher.search2.topics.ILike;
import com.lenovo.launcher.search2.topics.ITopicView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class TopicIntegrationManager
{
    public static class IntegrationException extends IllegalStateException
    {
        private static final long serialVersionUID = 8158433898206319995L;

        public IntegrationException(String detailMessage)
        {
            super(detailMessage);
        }
        
        public IntegrationException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }
    
    /**
     * The parameter list every item class must declare as a constructor for
     * createItemBeanWithType.
     */
    private static final Class<?>[] CONSTRUCTOR_SIGNATURE = { JSONObject.class };
    // cache all finditemwrapper
    private static final List<Class<? extends FindItemBeanWrapper>> sCacheAllChildClassesList = new ArrayList<Class<? extends FindItemBeanWrapper>>();
    // cache classes parsed
    private static final Map<String, Class<? extends FindItemBeanWrapper>> sCacheFindClassRecordsMap = new ArrayMap<String, Class<? extends FindItemBeanWrapper>>();
    // cache parcelable creator
    private static final Map<String, Parcelable.Creator<FindItemBeanWrapper>> sParcelableCreatorCache = new ArrayMap<String, Parcelable.Creator<FindItemBeanWrapper>>();
    // cache constructors
    private static final Map<String, Constructor<? extends FindItemBeanWrapper>> sConstructorMap = new ArrayMap<String, Constructor<? extends FindItemBeanWrapper>>();
    //parcelable creator field
    private static final String FIELD_NAME_CREATOR = "CREATOR";
    /**
     * Created lazily by getInstance; the caches above are static, so they persist until clear()
     * runs.
     */
    private static TopicIntegrationManager sInstance;

    /**
     * The candidate class list is filled only here, when an instance is created. clear() resets
     * sInstance, so the next getInstance call fills the class list again.
     */
    protected TopicIntegrationManager(Context context)
    {
        sCacheAllChildClassesList.addAll(ClassUtil.getAllFromInterface(context, FindItemBeanWrapper.class));
    }
    
    /**
     * Only the first call's Context is used to scan classes; later calls return the same instance
     * whatever context they pass.
     */
    public static TopicIntegrationManager getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new TopicIntegrationManager(context);
        }
        return sInstance;
    }
    
    /**
     * Reads the static CREATOR field declared on the resolved class; unknown types resolve to
     * EmptyItemBean, so its creator is returned. Any failure, including a missing ItemClassify
     * annotation met during lookup, surfaces as IllegalArgumentException with the CREATOR message.
     */
    @SuppressWarnings("unchecked")
    public Parcelable.Creator<FindItemBeanWrapper> getItemBeanCreatorWithType(String type){
        Parcelable.Creator<FindItemBeanWrapper> creator = sParcelableCreatorCache.get(type);
        if(creator == null){
            try
            {
                Class<? extends FindItemBeanWrapper> clazz = getItemClassWithType(type);
                Field fieldCreator = clazz.getDeclaredField(FIELD_NAME_CREATOR);
                // get(null) works because CREATOR is static; getDeclaredField does not see fields
                // inherited from a superclass.
                creator = (Parcelable.Creator<FindItemBeanWrapper>) fieldCreator.get(null);
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException("this item need parcelable field named "
                        + FIELD_NAME_CREATOR + ", please add it");
            }
            // Cached only after a successful lookup, so a failing type is tried again on every
            // call.
            sParcelableCreatorCache.put(type, creator);
        }
        return creator;
    }
    
    /**
     * Instantiates the class resolved for type through its JSONObject constructor; the constructor
     * is looked up once per type and then reused.
     */
    public FindItemBeanWrapper createItemBeanWithType(String type, JSONObject jsonObject){
        FindItemBeanWrapper itemBean;
        try
        {
            Constructor<? extends FindItemBeanWrapper> constructor = sConstructorMap.get(type);
            if(constructor == null){
                Class<? extends FindItemBeanWrapper> itemBeanClass = getItemClassWithType(type);
                constructor = itemBeanClass.getDeclaredConstructor(CONSTRUCTOR_SIGNATURE);
                // setAccessible lets non-public constructors be used.
                constructor.setAccessible(true);
                sConstructorMap.put(type, constructor);
            }
            itemBean = constructor.newInstance(jsonObject);
        }
        catch (NoSuchMethodException e)
        {
            // This catch must stay before the general one, since NoSuchMethodException is also an
            // Exception.
            throw new IllegalArgumentException("this item need constructor with params JSONObject.class, please add it");
        }
        catch (Exception e)
        {
            // Any other failure, such as an exception thrown inside the constructor or an
            // unannotated class met during lookup, is rethrown with its cause attached.
            throw new IllegalArgumentException("this item had some error, please fix it", e);
        }
        
        return itemBean;
    }
    
    /**
     * Maps numeric type codes to type names, for example "2" to "pic"; anything else, null
     * included, becomes "unknow", which getMaxTopicItemLimit also uses as its fallback key.
     */
    public String convertOldType2New(String type){
        String itemType = "unknow";
        if(TextUtils.equals("0", type)){
            itemType = "app";
        }else if(TextUtils.equals("1", type)){
            itemType = "game";
        }else if(TextUtils.equals("3", type)){
            itemType = "book";
        }else if(TextUtils.equals("2", type)){
            itemType = "pic";
        }else if(TextUtils.equals("4", type)){
            itemType = "joke";
        }else if(TextUtils.equals("5", type)){
            itemType = "beauty";
        }else if(TextUtils.equals("6", type)){
            itemType = "film";
        }
        return itemType;
    }
    
    public View createViewWithItem(FindItemBeanWrapper item, LayoutInflater inflater){
        View view;
        try{
            // Inflating with a null parent means the layout root's layout parameters are not
            // applied here.
            view = inflater.inflate(item.getViewResourceId(), null);
        }catch(Resources.NotFoundException e){
            throw new IllegalTopicViewException("in item " + item.getItemName() + " item need valid view layout resource id, please fix it in " + item.getItemName() + "#getViewResourceId()", e);
        }
        // Validation follows inflation: a view that does not implement ITopicView throws even when
        // the layout exists.
        checkViewState(item, view);
        return view;
    }
    
    /**
     * @param item
     * @param inflater
     * @return the background view, can be null
     */
    public View createBackgroundViewWithItem(FindItemBeanWrapper item, LayoutInflater inflater){
        View view = null;
        // An id of zero or less means the item has no background, and null is returned without
        // inflating.
        int backgroundViewResourceId = item.getBackgroundViewResourceId();
        if(backgroundViewResourceId > 0){
            try{
                view = inflater.inflate(backgroundViewResourceId, null);
            }catch(Resources.NotFoundException e){
                throw new IllegalTopicViewException("in item " + item.getItemName() + " you supplied a view layout, but it is illegal, please fix it in " + item.getItemName() + "#getBackgroundViewResourceId() if you surly need this", e);
            }
            // The background view is held to the same ITopicView rule and is also tagged with the
            // item.
            checkViewState(item, view);
        }
        return view;
    }
    
    /**
     * Validates first, then stores the item as the view's tag.
     */
    private void checkViewState(FindItemBeanWrapper item, View view)
    {
        throwIfInvalidTopicView(view);
        view.setTag(item);
        
        // Like state is set up only for views that implement ILike and report it as enabled.
        if(view instanceof ILike){
            ILike likeView = (ILike)view;
            boolean likeEnable = likeView.isLikeEnable();
            if(likeEnable){
                LikeUtil.initLike(view.getContext(), likeView.getLikeName(), likeView);
            }
        }
    }
    
    private void throwIfInvalidTopicView(View view){
        if(!(view instanceof ITopicView)){
            throw new IllegalTopicViewException("this view not impl ITopicView interface");
        }
    }
    /**
     * All caches are emptied and sInstance is reset, so the next getInstance call fills the class
     * list again.
     */
    public void clear(){
        sCacheFindClassRecordsMap.clear();
        sCacheAllChildClassesList.clear();
        sParcelableCreatorCache.clear();
        sConstructorMap.clear();
        sInstance = null;
    }
    
    /**
     * A non-static inner class, so it can only be created from an instance of this manager, which
     * every place that throws it has.
     */
    private class IllegalTopicViewException extends RuntimeException{
        private static final long serialVersionUID = 825580932531150569L;
        
        public IllegalTopicViewException(String detailMessage)
        {
            super(detailMessage);
        }
        
        public IllegalTopicViewException(String detailMessage, Throwable throwable){
            super(detailMessage, throwable);
        }
    }
    
    /**
     * Scans candidates in list order and returns the first class whose ItemClassify types contain
     * key, caching that hit. Scanning throws at the first class without the annotation, so every
     * class reached before a match must be annotated.
     */
    private Class<? extends FindItemBeanWrapper> getItemClassWithType(String key)
    {
        Class<? extends FindItemBeanWrapper> cache = sCacheFindClassRecordsMap
                .get(key);
        if (cache == null)
        {
            for (Iterator<Class<? extends FindItemBeanWrapper>> iterator = sCacheAllChildClassesList
                    .iterator(); iterator.hasNext();)
            {
                Class<? extends FindItemBeanWrapper> clazz = iterator.next();
                if(!clazz.isAnnotationPresent(ItemClassify.class)){
                    String msg = clazz + " did not has annotation " + ItemClassify.class.getSimpleName() + ", please add it";
                    throw new IntegrationException(msg);
                }
                ItemClassify classify = clazz.getAnnotation(ItemClassify.class);
                String[] devTypes = classify.types();
                for (String type : devTypes)
                {
                    if (TextUtils.equals(key, type))
                    {
                        cache = clazz;
                        sCacheFindClassRecordsMap.put(key, cache);
                        break;
                    }
                }
                if (cache != null)
                {
                    break;
                }
            }
            if(cache == null){
                // Unmatched keys fall back to EmptyItemBean without caching, so each call for an
                // unknown type scans the whole list again.
                return EmptyItemBean.class;
            }
        }
        return cache;
    }
}
