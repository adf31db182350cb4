/*
 * Plain holder filled through setters. The category list is null until setCategoryVos is called,
 * and it is kept and returned by reference, not copied.
 */
package com.jaltator.vos;

import java.util.List;

/**
 * A genre grouping categories, one column of the menus.
 */
public class VodGenreVo {

    private int id;
    private String name;
    private List<CategoryVo> categoryVos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CategoryVo> getCategoryVos() {
        return categoryVos;
    }

    public void setCategoryVos(List<CategoryVo> categoryVos) {
        this.categoryVos = categoryVos;
    }
}
