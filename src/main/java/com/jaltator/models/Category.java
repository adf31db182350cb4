/*
 * Read-only category filled once from a JSON object. Missing keys never throw: optInt gives 0, so
 * a category without parent_id counts as top-level, and optString gives an empty string.
 */
package com.jaltator.models;

import org.json.JSONObject;

public class Category {
    private int id;
    private String name;
    private int parentId;

    public Category(JSONObject jsonObject) {
        id = jsonObject.optInt("category_id");
        name = jsonObject.optString("category_name");
        // 0 marks a top-level category
        parentId = jsonObject.optInt("parent_id");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }
}
