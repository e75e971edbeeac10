/*
 * Row model for SPTJMAdapter. It holds a ContentJson payload, a style code used as the row's view
 * type, three flags and a nested list of child entries. Every setter returns the same object, so a
 * row can be built in one chain such as new cacheData().setStyle(STYLE_LOADER).
 */
package id.go.garledor.berkasku.main.adapter;

import id.go.garledor.berkasku.utils.ContentJson;

import java.util.ArrayList;

public class cacheData {
    /**
     * Null until setData is called. Placeholder rows set it to null explicitly.
     */
    ContentJson data;
    private int style=0;
    private boolean animation=false;
    private boolean editable=false;
    private boolean removeable=false;
    /**
     * Starts empty. setDatas swaps in the given list object rather than copying its items.
     */
    ArrayList<cacheData> cacheDatas = new ArrayList<>();

    public cacheData setData(ContentJson data){
        this.data = data;
        return this;
    }

    public ContentJson getData(){
        return data;
    }

    public cacheData setStyle(int style){
        this.style = style;
        return this;
    }

    public cacheData setAnimation(boolean animation){
        this.animation = animation;
        return this;
    }

    public cacheData setEditable(boolean editable){
        this.editable = editable;
        return this;
    }

    public cacheData setRemoveable(boolean removeable){
        this.removeable = removeable;
        return this;
    }

    public int getStyle(){
        return style;
    }

    public cacheData setDatas(ArrayList<cacheData> cacheDatas){
        this.cacheDatas = cacheDatas;
        return this;
    }

    public boolean getAnimation(){
        return animation;
    }

    public boolean getEditable(){
        return editable;
    }

    public boolean getRemoveable(){
        return removeable;
    }

    public ArrayList<cacheData> getDatas(){
        return cacheDatas;
    }

}
