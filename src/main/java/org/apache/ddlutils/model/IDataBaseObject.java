package org.apache.ddlutils.model;

import java.io.Serializable;

/**
 * An object of the database model. The model is copied by serialization.
 */
public interface IDataBaseObject extends Serializable {
}
