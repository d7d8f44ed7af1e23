/*
 * Empty class declaring no fields or methods; instances carry no data.
 */
package com.lanmerix.soft.route_new.bean;

public class SetAttrBean {

}
