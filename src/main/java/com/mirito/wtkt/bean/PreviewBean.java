/*
 * Carries a preview record made of a long id, an int audit item id and an image file name, each
 * read and written through a plain getter and setter.
 */
package com.mirito.wtkt.bean;

public class PreviewBean {
  private long id;
  /**
   * The snake-case field is reached through the camel-case AuditItemId accessors.
   */
  private int  audit_item_id;
  private String image_file_name;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getAuditItemId() {
    return audit_item_id;
  }

  public void setAuditItemId(int auditItemId) {
    this.audit_item_id = auditItemId;
  }

  public String getImageFileName() {
    return image_file_name;
  }

  public void setImageFileName(String imageFileName) {
    this.image_file_name = imageFileName;
  }
}
