package com.quametix.framework.web;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> List of tabs </p>
 */
public class TabList<U extends TabList> {

  /**
   * Tabs keep the order in which they were added, which is the display order.
   */
  private List<Tab> tabs = new ArrayList<Tab>();

  public String title = "";

  public TabList(){
  }
  
  public TabList(String title) {
    this.title = title;
  }

  public Tab<U> tab(String name, String path) {
    Tab<U> t = new Tab(name, path, false, null, this);
    tabs.add(t);
    return t;
  }

  /**
   * Use this overloaded version when you have a  display name for the action
   * 
   * @param name
   * @param r
   * @return 
   */
  public Tab<U> tab(String name, Route r) {
    Tab<U> t = new Tab<U>(name, r, this);
    tabs.add(t);
    return t;
  }
  
  /**
   * Uses the title of the route's action as the display name.
   * 
   * @param r
   * @return 
   */
  public Tab<U> tab(Route r) {
    // Unlike tab(name, r), this resolves the route's action at once to read its title, creating it
    // if needed.
    Tab<U> t = new Tab<U>(r.getActionMeta().getTitle(), r, this);
    tabs.add(t);
    return t;
  }

  public Tab<U> relTab(String name, String actName) {
    Tab<U> t = new Tab(name, null, true, actName, this);
    tabs.add(t);
    return t;
  }

  public Tab<U> relTab(String name) {
    // The related action name defaults to the lower-cased display name, e.g. "Invoices" gives
    // "invoices".
    return relTab(name, name.toLowerCase());
  }

  /**
   * Use this method to add your custom tabs to the tabList.
   *   
   * @param tab
   * @return 
   */
  public Tab<U> add(Tab<U> tab) {
    tabs.add(tab);
    return tab;    
  }
  
  public Tab<U> tab(String name) {
    // The path defaults to "/" plus the lower-cased name, e.g. "Home" gives "/home".
    return tab(name, "/" + name.toLowerCase());
  }

  public List<Tab> getTabs() {
    return tabs;
  }

  /**
   * Checks if this menu contains the given tab
   * @param tab
   * @return
   */
  public boolean contains(Tab tab) {
    // Uses Tab's default equals, so only the same tab instance matches.
    return tabs.contains(tab);
  }
}
