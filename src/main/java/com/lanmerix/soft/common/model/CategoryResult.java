package com.lanmerix.soft.common.model;

import java.util.List;

/**
 * A reply of the form {"error": false, "results": [...]}, unwrapped by BaseFuntion.
 */
public class CategoryResult<T> {
    public boolean error;
    public List<T> results;
}
