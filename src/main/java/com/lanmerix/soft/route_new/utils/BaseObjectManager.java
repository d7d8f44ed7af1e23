/*
 * Keeps one shared stack of objects, created on the first push, to track what is open and in what
 * order. currentObject reads the top of the stack, while getCurrentObject returns the object last
 * passed to popObject. The pop-all methods repeatedly remove the top until the stack empties or a
 * stop condition holds.
 */
package com.lanmerix.soft.route_new.utils;

import java.util.Stack;

public class BaseObjectManager<T> {

    private Stack<T> baseObjectStack;
    private static final String TAG = "BaseSocketManager";
    private T currObject;

    /**
     * Raw-typed singleton, so one stack serves every T and element types are not checked.
     */
    private static BaseObjectManager instance;
    private BaseObjectManager(){}

    public static BaseObjectManager getBaseObjectManager() {
        if (instance == null) {
            instance = new BaseObjectManager();
        }
        return instance;
    }

    /**
     * Removes the object if present and records it as the one getCurrentObject returns; it is
     * ignored before the first push.
     */
    public void popObject(T object) {
        if (object == null || baseObjectStack == null)
            return;
        if (baseObjectStack.contains(object)) {
            baseObjectStack.remove(object);
        }
        currObject = object;
    }

    /**
     * Stack.remove drops the first equal occurrence counted from the bottom, so with duplicates a
     * lower copy goes before the top one.
     */
    public void destoryObject(T object) {
        if (object == null)
            return;
        if (baseObjectStack.contains(object)) {
            baseObjectStack.remove(object);
        }
    }

    public void destoryCurrentObject() {
        if (baseObjectStack == null)
            return;
        if (baseObjectStack.empty())
            return;
        T curr = baseObjectStack.lastElement();
        if (curr != null) {
            destoryObject(curr);
        }
    }

    public T currentObject() {
        if (baseObjectStack == null)
            return null;
        if (!baseObjectStack.empty())
            return baseObjectStack.lastElement();
        return null;
    }

    public T getCurrentObject() {
        return this.currObject;
    }

    public void pushObject(T object) {
        if (null == baseObjectStack) {
            baseObjectStack = new Stack<T>();
        }
        baseObjectStack.add(object);
    }

    /**
     * 移除除指定类型activity外的所有
     * @param exceptClz
     */
    public void popAllObjectExceptOne(Class exceptClz){
        T topObject = currentObject();
        // Stops at the first top object whose exact class equals exceptClz, keeping it and
        // everything below it; a subclass does not count as a match, and a null element on top
        // also ends the loop.
        while(topObject != null){
            if(topObject.getClass().equals(exceptClz))
                return;
            destoryObject(topObject);
            topObject = currentObject();
        }
    }

    public void popAllObject() {
        T topObject = currentObject();
        // Ends when the stack is empty or its top element is null.
        while(topObject != null){
            destoryObject(topObject);
            topObject = currentObject();
        }
    }

    public int getObjectStackSize() {
        return (baseObjectStack != null) ? baseObjectStack.size() : 0;
    }
}
