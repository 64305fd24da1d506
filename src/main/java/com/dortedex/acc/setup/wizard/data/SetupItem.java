package com.dortedex.acc.setup.wizard.data;

/**
 * One entry in the setup wizard list. Title and activity are fixed, while description and
 * installation state can change.
 */
public class SetupItem {

  /**
   * Android returns a result only for request codes >= 0, so -1 marks items that are started
   * without expecting one.
   */
  private static final int NO_ACTIVITY_REQUEST_CODE = -1;

  public enum InstallationState {
    START, EDIT, DISABLED
  }

  private final String title;
  private String description;
  private final Class<?> activityToStart;
  private int activityRequestCode;
  private InstallationState installationState;

  /**
   * Creates a <code>SetupItem</code> which will not return a result when started.
   * @param title
   * @param description
   * @param activityToStart
   */
  public SetupItem(String title, String description, Class<?> activityToStart, InstallationState installationState) {
    this(title, description, activityToStart, NO_ACTIVITY_REQUEST_CODE, installationState);
  }

  /**
   * Creates a <code>SetupItem</code> which will return a result when started.
   * <br />
   * In order for the result to be returned the caller also needs to call
   * {@link android.app.Activity#startActivityForResult(android.content.Intent, int)}. When he call this method he should send it the
   * activity request code which is supplied to this constructor.
   * @param title The title of the setup item.
   * @param description The description of the setup item.
   * @param activityToStart The activity which should be started.
   * @param activityRequestCode The request code to start the activity with. If this is specified,
   *          {@link android.app.Activity#startActivityForResult(android.content.Intent, int)} must be called when started.
   */
  public SetupItem(String title, String description, Class<?> activityToStart, int activityRequestCode, InstallationState installationState) {
    this.title = title;
    this.description = description;
    this.activityToStart = activityToStart;
    this.activityRequestCode = activityRequestCode;
    this.installationState = installationState;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setInstallationState(InstallationState installationState) {
    this.installationState = installationState;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public Class<?> getActivityToStart() {
    return activityToStart;
  }

  public int getActivityRequestCode() {
    return activityRequestCode;
  }

  public InstallationState getInstallationState() { return installationState; }
}
