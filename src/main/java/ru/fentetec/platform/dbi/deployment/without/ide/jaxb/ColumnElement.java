/*
 * Base type for column mappings that JAXB fills through the annotated setters. Plain attributes
 * arrive as type, name and column, while extra settings arrive as meta entries that the named
 * getters look up by key. Subclasses decide the column kind and how addColumn adds columns to a
 * ddlutils Table, starting from createDBColumn for the name and reading the deployment context in
 * infoForDeploy, which has to be set before addColumn runs.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.StorageDeployInfoForColumn;
import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;

@XmlAccessorType(XmlAccessType.PROPERTY)
public abstract class ColumnElement {

    private String type;
    private String name;
    private String column;
    private List<MetaElement> meta;
    private StorageDeployInfoForColumn infoForDeploy;

    public String getType() {
        return type;
    }

    @XmlAttribute
    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    @XmlAttribute
    public void setName(String name) {
        this.name = name;
    }

    public String getColumn() {
        return column;
    }

    @XmlAttribute
    public void setColumn(String column) {
        this.column = column;
    }

    /**
     * Replaces a null list with an empty one kept in the field, so additions made through the
     * returned list stay on this element.
     */
    public List<MetaElement> getMeta() {
        if (meta == null) {
            setMeta(new ArrayList<>());
        }
        return meta;
    }

    public void setMeta(List<MetaElement> meta) {
        this.meta = meta;
    }

    public String getLogging() {
        return getElementValue("logging");
    }

    public String getBaseClassId() {
        return getElementValue("base-class-id");
    }

    public String getSelfClassId() {
        return getElementValue("self-class-id");
    }

    public String getHasTime() {
        return getElementValue("has-time");
    }

    public String getArchive() {
        return getElementValue("archive");
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case; a missing entry gives false.
     */
    public Boolean getNotNull() {
        return Boolean.valueOf(getElementValue("not-null"));
    }


    /**
     * Returns null for a missing or empty value and for text that is not an integer: "42" gives
     * 42, "4x" gives null.
     */
    protected Integer getElementValueInt(String name) {
        String value = getElementValue(name);
        return Strings.isNullOrEmpty(value) ? null : Ints.tryParse(value);
    }

    /**
     * Reads the field directly, matches the meta attribute case-insensitively and returns the
     * first hit's value, or null when there are no entries or none match.
     */
    protected String getElementValue(String name) {
        if (meta == null || meta.isEmpty())
            return null;
            Optional<MetaElement> element = meta.stream()
                    .filter(m -> m.getAttribute().equalsIgnoreCase(name))
                    .findFirst();
            return element.isPresent() ? element.get().getValue() : null;

    }

    public abstract DeployerUtils.ModelColumnType getModelColumnType();

    public abstract void addColumn(Table table);

    protected Column createDBColumn() {
        Column columnDB = new Column();
        columnDB.setName(getColumn());
        return columnDB;
    }

    public StorageDeployInfoForColumn getInfoForDeploy() {
        return infoForDeploy;
    }

    public void setInfoForDeploy(StorageDeployInfoForColumn infoForDeploy) {
        this.infoForDeploy = infoForDeploy;
    }
}
