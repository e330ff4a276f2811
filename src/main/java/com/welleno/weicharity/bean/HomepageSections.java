package com.welleno.weicharity.bean;

import java.util.ArrayList;

/**
 * One section of the home page. state 0 shows it and 1 hides it; key is person, join or dynamic.
 * projects starts empty.
 */
public class HomepageSections {
    private Integer state;
    private String key;
    private String name;
    private ArrayList<ProjectInfo> projects = new ArrayList<>();

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ProjectInfo> getProjects() {
        return projects;
    }

    public void setProjects(ArrayList<ProjectInfo> projects) {
        this.projects = projects;
    }
}
