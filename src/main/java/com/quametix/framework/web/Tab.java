package com.quametix.framework.web;

import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.validation.ActionError;

/**
 * <p>
 * Represents the menu tab
 *
 * The css class is supplied by an optional css provider
 * </p>
 */
public class Tab<T> {

  public final String dispName;
  private final String path;
  public final boolean isRelPath; //is the relative path associated with the action
  public final String actionName;
  public final Route route;
  private final TabList parentList;
  private CssProvider cssProvider;
  /**
   * Defaults to every application role, so a tab is role-restricted only after $roles is called.
   */
  private long roles = Role.allAppRoles();

  public Tab(String dispName, String path, boolean isRelPath, String actionName, TabList parentList) {
    this.dispName = dispName;
    this.path = path;
    this.isRelPath = isRelPath;
    this.actionName = actionName;
    this.parentList = parentList;
    this.route = null;
  }

  public Tab(String dispName, Route route, TabList parentList) {
    this.dispName = dispName;
    this.path = null;
    this.isRelPath = false;
    this.actionName = null;

    this.route = route;
    this.parentList = parentList;
  }

  public TabList getParentList() {
    return parentList;
  }

  /**
   * Gets the path of the tab. Returns an empty path when the path
   * cannot be resolved.
   * 
   * @param actMod
   * @param tabInDevMode
   * 
   * @return 
   */
  public String getPath(ActionModel actMod, boolean tabInDevMode) {

    // Path resolution order: route first, then a related link by action name, then the fixed path;
    // a failure yields "" instead of an exception.
    if (route != null)
      try {
        return route._path(actMod);
      } catch (ActionModel.UnmappedPathCompException ex) {
        return getDummyPathIfDevMode(actMod, ex);
      }

    if (isRelPath)
      try {
        return actMod.getRelatedLink(actionName);
      } catch (ActionModel.UnmappedRelationException ex) {
        return getDummyPathIfDevMode(actMod, ex);
      }

    if (path == null)
      return getDummyPathIfDevMode(actMod, new RuntimeException("No path Configured"));
    return path;
  }

  /**
   * Records the error in dev mode, otherwise dumps the stack, and returns an empty path.
   */
  private String getDummyPathIfDevMode(ActionModel actMod, RuntimeException ex) {
    //Since in dev error msgs would be shown on the screen.
    //Just put an empty tab and move on
    if (GlobalUtil.isServerInDevMode()) {
      ActionError.addToDevModeErrors("Error for tab " + this.dispName + " .Error Msg:" + ex.getMessage(), actMod.getReq());
      return "";
    }

    Thread.dumpStack();
    return "";
  }

  public Tab $roles(Role... roles) {
    this.roles = Role.allowedRoles(roles);
    return this;
  }

  /**
   * Sets the css provider for the tab to check if it should be in selected state or normal sate
   */
  public Tab $cssProvider(CssProvider provider) {
    cssProvider = provider;
    return this;
  }

  /**
   * <p>
   * For normal roles the tab is allowed if the user has
   * the corresponding roles
   * For routes, we check if the action is allowed and the user can run the action
   * </p>
   * @param m
   * @return
   * @throws Exception 
   */
  public boolean allowed(ActionModel m) throws Exception {
    // Role check comes first; for route tabs the action must also be allowed and the user
    // permitted to run the route.
    return m.isUserInRoles(roles) && (route == null || route.getActionMeta().isAllowed(m) && m.isAllowed(route));
  }

  public String cssClass(ActionModel m) throws Exception {
    return cssProvider != null ? cssProvider.cssClass(m) : "";
  }

  public interface CssProvider {

    String cssClass(ActionModel m);
  }
}
