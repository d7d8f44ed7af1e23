/*
 * Generic holder whose public results list carries items of type T.
 */
package com.lanmerix.soft.route_new.bean;

import java.util.ArrayList;

public class BaseResponse<T> {

    public ArrayList<T> results;

}
