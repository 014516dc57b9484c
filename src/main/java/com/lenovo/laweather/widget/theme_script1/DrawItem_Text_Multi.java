/*
 * Shows one of several texts in a TextView. Each text can have its own start, top, end and bottom
 * bitmaps. loadData reads the styling attributes from the item's XML node and collects each child
 * Text node into five lists that stay aligned by position, up to mTextNumMax entries. createView
 * then applies the styling to an inflated or supplied TextView and turns those lists into
 * translated strings and BitmapDrawables, again aligned by position. updateContent chooses which
 * entry is shown and records it in mShowIndex. translate re-runs translation of the raw strings
 * and shows the same entry again. Both updateContent and translate do nothing until the base class
 * has set mView.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.laweather.R;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DrawItem_Text_Multi extends DrawItem_Base{
    private final static String LOG_CLASS_NAME = "DrawItem_Text_Multi";

    /**
     * Like mItalic below, this is combined into a single Typeface style in createView.
     */
    private boolean mBold;
    private boolean mItalic;
    //1左;0中;-1右
    private int mGravityX;
    //1上;0中;-1下
    private int mGravityY;
    /**
     * An ARGB color int. It defaults to opaque black when the attribute is missing or does not
     * parse.
     */
    private int mColor;
    /**
     * A text size in pixels; 0 means the size from the inflated layout is kept.
     */
    private int mSize;
    private float mShadowX;
    private float mShadowY;
    /**
     * The shadow blur radius, clamped during loading to the range 0 to 54.
     */
    private float mShadowR;
    private int mShadowColor;
    /**
     * Holds mSrc after each string has gone through the plug's translate, position for position.
     * It is null until createView runs.
     */
    ArrayList<String> mSrcTranslated;
    //最大显示文本数,在最多显示几段文本
    int mTextNumMax = 0;
    /**
     * The entry currently shown, or -1 if none has been shown yet. translate reuses it, and
     * updateContent clamps -1 up to 0.
     */
    private int mShowIndex = -1;

    /**
     * These five lists always grow together, one element per accepted Text child, so index i
     * refers to the same entry in each. Absent attributes are stored as null.
     */
    private ArrayList<String> mSrc = new ArrayList<>();
    private ArrayList<Bitmap> mSrcStart = new ArrayList<>();
    private ArrayList<Bitmap> mSrcEnd = new ArrayList<>();
    private ArrayList<Bitmap> mSrcTop = new ArrayList<>();
    private ArrayList<Bitmap> mSrcBottom = new ArrayList<>();
    /**
     * Built in createView from the matching bitmap lists. An entry is null wherever its bitmap was
     * null.
     */
    ArrayList<BitmapDrawable> mStartDrawable;
    ArrayList<BitmapDrawable> mEndDrawable;
    ArrayList<BitmapDrawable> mTopDrawable;
    ArrayList<BitmapDrawable> mBottomDrawable;

    DrawItem_Text_Multi(){
        mType = "TextMulti";
    }

    @Override
    public String toString(){
        if(XmlString.DEBUG_N) XmlString.log(LOG_CLASS_NAME, "toString");

        return super.toString() + "/mBold:" + mBold + "/mItalic:" + mItalic + "/mGravityX:" + mGravityX + "/mGravityY:" + mGravityY + "/mColor:" + mColor + "/mSize:" + mSize + "/mShadowX:" + mShadowX + "/mShadowY:" + mShadowY + "/mShadowR:" + mShadowR + "/mShadowColor:" + mShadowColor + "/mTextNumMax:" + mTextNumMax + "/mShowIndex:" + mShowIndex + "/mSrc.size():" + mSrc.size() + "/mSrcStart.size():" + mSrcStart.size() + "/mSrcTop.size():" + mSrcTop.size() + "/mSrcEnd.size():" + mSrcEnd.size() + "/mSrcBottom.size():" + mSrcBottom.size();
    }

    @Override
    final boolean loadData(CodeThemeScript1Plug codeThemeScript1Plug, Node node, float density){
        if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadData", "CodeThemeScript1Plug " + codeThemeScript1Plug, "Node " + node);

        boolean result = false;
        if(super.loadData(codeThemeScript1Plug, node, density)){
            //自身数据
            NamedNodeMap namedNodeMap = node.getAttributes();
            if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadData", "namedNodeMap " + namedNodeMap);

            do{
                // With no attribute map the styling defaults from the previous call are not reset,
                // but the Text children are still read.
                if(namedNodeMap == null){
                    break;
                }

                Node n;
                String value;
                //bold
                mBold = false;
                do{
                    n = namedNodeMap.getNamedItem("bold");
                    if(n == null){
                        break;
                    }
                    value = n.getNodeValue();
                    if(value == null){
                        break;
                    }
                    // Boolean.parseBoolean returns true only for "true" in any letter case, so any
                    // other value gives false.
                    mBold = Boolean.parseBoolean(value);
                } while(false);

                //italic
                mItalic = false;
                do{
                    n = namedNodeMap.getNamedItem("italic");
                    if(n == null){
                        break;
                    }
                    value = n.getNodeValue();
                    if(value == null){
                        break;
                    }
                    mItalic = Boolean.parseBoolean(value);
                } while(false);

                //gravityX
                mGravityX = 0;
                do{
                    n = namedNodeMap.getNamedItem("gravityX");
                    if(n == null){
                        break;
                    }
                    value = n.getNodeValue();
                    if(value == null){
                        break;
                    }
                    try{
                        mGravityX = Integer.parseInt(value);
                    } catch(NumberFormatException e){
                        e.printStackTrace();
                    }
                } while(false);
                // Only the sign is kept, so "5" gives 1 (left) and "-3" gives -1 (right). A value
                // that does not parse stays 0, which means centered.
                if(mGravityX < 0){
                    mGravityX = -1;
                } else if(mGravityX > 0){
                    mGravityX = 1;
                }

                //gravityY
                mGravityY = 0;
                do{
                    n = namedNodeMap.getNamedItem("gravityY");
                    if(n == null){
                        break;
                    }
                    value = n.getNodeValue();
                    if(value == null){
                        break;
                    }
                    try{
                        mGravityY = Integer.parseInt(value);
                    } catch(NumberFormatException e){
                        e.printStackTrace();
                    }
                } while(false);
                // Reduced to its sign in the same way as gravityX, so "2" gives top and "-7" gives
                // bottom.
                if(mGravityY < 0){
                    mGravityY = -1;
                } else if(mGravityY > 0){
                    mGravityY = 1;
                }

                //color
                mColor = 0xFF000000;
                do{
                    n = namedNodeMap.getNamedItem("color");
                    if(n == null){
                        break;
                    }
                    value = n.getNodeValue();
                    if(value == null){
                        break;
                    }
                    try{
                        mColor = Color.parseColor(value);
                    } catch(IllegalArgumentException e){
                        /**
                         Color.parseColor 可以解析格式如下字符串:
                         #RGB
                         #ARGB
                         #RRGGBB
                         #AARRGGBB
                         只要不是以上格式都会抛出IllegalArgumentException异常
                         */
                        e.printStackTrace();
                    }
                } while(false);

                //size
                mSize = 0;
                do{
                    n = namedNodeMap.getNamedItem("size");
                    if(n == null){
                        break;
                    }
                    value = n.getNodeValue();
                    if(value == null){
                        break;
                    }
                    try{
                        mSize = Integer.parseInt(value);
                    } catch(NumberFormatException e){
                        e.printStackTrace();
                    }
                } while(false);
                // A negative or unparsable size becomes 0, and createView then skips setTextSize.
                if(mSize <= 0){
                    mSize = 0;
                }

                //shadowX
                mShadowX = 0f;
                do{
                    n = namedNodeMap.getNamedItem("shadowX");
                    if(n == null){
                        break;
                    }
                    value = n.getNodeValue();
                    if(value == null){
                        break;
                    }
                    try{
                        mShadowX = Float.parseFloat(value) ;
                    } catch(NumberFormatException e){
                        e.printStackTrace();
                    }
                } while(false);

                //shadowY
                mShadowY = 0f;
                do{
                    n = namedNodeMap.getNamedItem("shadowY");
                    if(n == null){
                        break;
                    }
                    value = n.getNodeValue();
                    if(value == null){
                        break;
                    }
                    try{
                        mShadowY = Float.parseFloat(value) ;
                    } catch(NumberFormatException e){
                        e.printStackTrace();
                    }
                } while(false);

                //shadowR
                mShadowR = 0f;
                do{
                    n = namedNodeMap.getNamedItem("shadowR");
                    if(n == null){
                        break;
                    }
                    value = n.getNodeValue();
                    if(value == null){
                        break;
                    }
                    try{
                        mShadowR = Float.parseFloat(value) ;
                    } catch(NumberFormatException e){
                        e.printStackTrace();
                    }
                } while(false);
                // For example, a radius of 80 becomes 54 and -2 becomes 0. The X and Y offsets are
                // not clamped.
                if(mShadowR < 0f){
                    mShadowR = 0f;
                } else if(mShadowR > 54f){
                    mShadowR = 54f;
                }

                //shadowColor
                mShadowColor = 0xFF000000;
                do{
                    n = namedNodeMap.getNamedItem("shadowColor");
                    if(n == null){
                        break;
                    }
                    value = n.getNodeValue();
                    if(value == null){
                        break;
                    }
                    try{
                        mShadowColor = Color.parseColor(value);
                    } catch(IllegalArgumentException e){
                        /**
                         Color.parseColor 可以解析格式如下字符串:
                         #RGB
                         #ARGB
                         #RRGGBB
                         #AARRGGBB
                         只要不是以上格式都会抛出IllegalArgumentException异常
                         */
                        e.printStackTrace();
                    }
                } while(false);
            } while(false);

            //子项数据
            NodeList nodeList = node.getChildNodes();
            if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadData", "nodeList " + nodeList);

            do{
                if(nodeList == null){
                    break;
                }

                Node n;
                // The lists are appended to and never cleared here, so each Text child adds one
                // more entry.
                for(int i = 0; i < nodeList.getLength(); i++){
                    n = nodeList.item(i);
                    //视图数据
                    if(!"Text".equals(n.getNodeName())){
                        continue;
                    }
                    //防止过多文本内容的显示
                    if(mSrc.size() >= mTextNumMax){
                        break;
                    }

                    //提取解析数据
                    String src = null;
                    Bitmap srcStart = null;
                    Bitmap srcTop = null;
                    Bitmap srcEnd = null;
                    Bitmap srcBottom = null;
                    String value;
                    //文本数据
                    do{
                        NamedNodeMap namedNodeMap_text = n.getAttributes();
                        if(namedNodeMap_text == null){
                            break;
                        }

                        Node n_text;

                        //src
                        do{
                            n_text = namedNodeMap_text.getNamedItem("src");
                            if(n_text == null){
                                break;
                            }
                            // Unlike the bitmap attributes, src is stored as is, even when its
                            // value is null.
                            src = n_text.getNodeValue();
                        } while(false);

                        //srcStart
                        do{
                            n_text = namedNodeMap_text.getNamedItem("srcStart");
                            if(n_text == null){
                                break;
                            }
                            value = n_text.getNodeValue();
                            if(value == null){
                                break;
                            }
                            // Whatever the plug returns is stored as given; a null just means no
                            // drawable on that side.
                            srcStart = codeThemeScript1Plug.getBitmap(value);
                        } while(false);

                        //srcEnd
                        do{
                            n_text = namedNodeMap_text.getNamedItem("srcEnd");
                            if(n_text == null){
                                break;
                            }
                            value = n_text.getNodeValue();
                            if(value == null){
                                break;
                            }
                            srcEnd = codeThemeScript1Plug.getBitmap(value);
                        } while(false);

                        //srcTop
                        do{
                            n_text = namedNodeMap_text.getNamedItem("srcTop");
                            if(n_text == null){
                                break;
                            }
                            value = n_text.getNodeValue();
                            if(value == null){
                                break;
                            }
                            srcTop = codeThemeScript1Plug.getBitmap(value);
                        } while(false);

                        //srcBottom
                        do{
                            n_text = namedNodeMap_text.getNamedItem("srcBottom");
                            if(n_text == null){
                                break;
                            }
                            value = n_text.getNodeValue();
                            if(value == null){
                                break;
                            }
                            srcBottom = codeThemeScript1Plug.getBitmap(value);
                        } while(false);
                    } while(false);

                    //res解析完毕,开始填充
                    mSrc.add(src);
                    mSrcStart.add(srcStart);
                    mSrcTop.add(srcTop);
                    mSrcEnd.add(srcEnd);
                    mSrcBottom.add(srcBottom);
                }
            } while(false);

            result = true;
        }

        return result;
    }

    @Override
    final void createView(View v, ViewGroup gp, Context ctx, Resources res, LayoutInflater inf, CodeThemeScript1Plug codeThemeScript1Plug){
        if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "createView", "View " + v, "ViewGroup " + gp, "Context " + ctx, "Resources " + res, "LayoutInflater " + inf, "CodeThemeScript1Plug " + codeThemeScript1Plug);

        //数据
        TextView view;
        // With no view to reuse, the text layout is inflated into gp without being attached; a
        // supplied view must be a TextView or the cast fails.
        if(v == null){
            view = (TextView)LayoutInflater.from(ctx).inflate(R.layout.lenovo_ct_script_1_text, gp, false);
        } else{
            view = (TextView)v;
        }
        // For example, bold and italic together give BOLD_ITALIC, and neither gives NORMAL. The
        // style is applied on top of the plug's shared typeface.
        int style = Typeface.NORMAL;
        if(mBold && mItalic){
            style = Typeface.BOLD_ITALIC;
        } else if(mBold){
            style = Typeface.BOLD;
        } else if(mItalic){
            style = Typeface.ITALIC;
        }
        view.setTypeface(codeThemeScript1Plug.mTypeface, style);
        // The -1/0/1 codes map to one horizontal flag and one vertical flag. For example, gravityX
        // 1 with gravityY -1 gives LEFT|BOTTOM, and 0 with 0 gives
        // CENTER_HORIZONTAL|CENTER_VERTICAL.
        int gravity = 0;
        if(mGravityX == 1){
            gravity |= Gravity.LEFT;
        } else if(mGravityX == -1){
            gravity |= Gravity.RIGHT;
        } else{
            gravity |= Gravity.CENTER_HORIZONTAL;
        }
        if(mGravityY == 1){
            gravity |= Gravity.TOP;
        } else if(mGravityY == -1){
            gravity |= Gravity.BOTTOM;
        } else{
            gravity |= Gravity.CENTER_VERTICAL;
        }
        view.setGravity(gravity);
        view.setTextColor(mColor);
        if(mSize > 0){
            // The size is given in pixels, so the theme value is used without any density scaling
            // here.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSize);
        }
        view.setShadowLayer(mShadowR, mShadowX, mShadowY, mShadowColor);

        //src解析
        int size = mSrc.size();
        mSrcTranslated = new ArrayList<>(size);
        //start/end/top/bottom
        mStartDrawable = new ArrayList<>(size);
        mTopDrawable = new ArrayList<>(size);
        mEndDrawable = new ArrayList<>(size);
        mBottomDrawable = new ArrayList<>(size);
        Bitmap temp;
        // Each pass converts one entry into its translated string and four optional drawables.
        // BitmapDrawable is given res so that it takes its density from it.
        for(int i = 0;i < size;i ++){
            mSrcTranslated.add(codeThemeScript1Plug.translate(mSrc.get(i)));
            temp = mSrcStart.get(i);
            mStartDrawable.add(temp == null ? null : new BitmapDrawable(res, temp));
            temp = mSrcTop.get(i);
            mTopDrawable.add(temp == null ? null : new BitmapDrawable(res, temp));
            temp = mSrcEnd.get(i);
            mEndDrawable.add(temp == null ? null : new BitmapDrawable(res, temp));
            temp = mSrcBottom.get(i);
            mBottomDrawable.add(temp == null ? null : new BitmapDrawable(res, temp));
        }

        // Runs after the lists are built, so they already exist by the time the base sets mView
        // and updateContent can use them.
        super.createView(view, gp, ctx, res, inf, codeThemeScript1Plug);

        // An Android TextView scrolls marquee-ellipsized text only while it is selected or
        // focused.
        view.setSelected(true);
    }

    @Override
    boolean loadEventListener(CodeThemeScript1Plug codeThemeScript1Plug, EventDispatch_Base eventDispatch, Node node, EventItem_Base.EventListener eventListener){
        if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadEventListener", "CodeThemeScript1Plug " + codeThemeScript1Plug, "EventDispatch_Base " + eventDispatch, "Node " + node, "EventItem_Base.EventListener " + eventListener);

        /**
         因为这个类可能被继承,为了动态调整加载不同的EventListener类,所以loadEventListener属于重写方法*/
        if(eventListener == null){
            // Only the base listener type is made here; a subclass that needs extra fields passes
            // in its own.
            eventListener = new DrawItem_Base.EventListener(this);
        }
        return super.loadEventListener(codeThemeScript1Plug, eventDispatch, node, eventListener);
    }

    /**
     * Clamps the index twice, first to the cap and then to the entries that exist, and shows that
     * entry's text with its start, top, end and bottom drawables. For example, with the cap at the
     * maximum value, three entries and index 5, the index becomes 5 and then 2. An index of -1
     * becomes 0.
     */
    final void updateContent(int index){
        if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "updateContent", "int " + index);

        if(mView != null){
            // When mTextNumMax is 0 the upper bound is -1, and the Math.max that follows still
            // lifts the index to 0.
            int size = mTextNumMax - 1;
            index = Math.max(0, Math.min(size, index));
            //防空
            size = mSrcTranslated.size();
            if(size > 0){
                //选择适合的文本
                mShowIndex = Math.max(0, Math.min(size - 1, index));
                ((TextView)mView).setText(mSrcTranslated.get(mShowIndex));
                ((TextView)mView).setCompoundDrawablesRelativeWithIntrinsicBounds(mStartDrawable.get(mShowIndex), mTopDrawable.get(mShowIndex), mEndDrawable.get(mShowIndex), mBottomDrawable.get(mShowIndex));
            }
        }
    }

    /**
     * Rebuilds only the translated strings, not the drawables, and then shows mShowIndex again. If
     * no entry has been shown yet, the -1 is clamped so the first entry is shown.
     */
    final void translate(CodeThemeScript1Plug codeThemeScript1Plug){
        if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "translate", "CodeThemeScript1Plug " + codeThemeScript1Plug);

        if(mView != null){
            int size = mSrc.size();
            mSrcTranslated = new ArrayList<>(size);
            for(int i = 0;i < size;i ++){
                mSrcTranslated.add(codeThemeScript1Plug.translate(mSrc.get(i)));
            }
            // This must come after the rebuild, because updateContent reads the new mSrcTranslated
            // list.
            updateContent(mShowIndex);
        }
    }
}
