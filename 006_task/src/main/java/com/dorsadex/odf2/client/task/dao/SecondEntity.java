/*
 * Two-column ORMLite entity with the same shape as FirstEntity, whose table DaoSupportTask reads
 * back through its second dynamic DAO.
 */
package com.dorsadex.odf2.client.task.dao;

import com.j256.ormlite.field.DatabaseField;

public class SecondEntity {
  @DatabaseField
  private String id;

  @DatabaseField
  private String name;

  public SecondEntity() {
  }

  public SecondEntity(String id, String name) {
    this.id = id;
    this.name = name;
  }
}
