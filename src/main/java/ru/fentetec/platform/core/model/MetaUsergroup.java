/*
 * Holds one user group's data: its identifier, name, type, properties, lock state with lock and
 * unlock dates, creation details, an operating-system domain and user, a description and a user
 * id. It also holds lists of class, method, criteria and lifecycle-transition rights, and a list
 * of subgroups. getDisplayName and getIdentifier both derive from groupId, and every other method
 * reads or writes a single field or the serial constant. The lists start empty, so their getters
 * return a non-null list until a setter replaces one.
 */
package ru.fentetec.platform.core.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Пользовательская группа. Аналогична таблице T_MD_USERGROUP.
 */
public class MetaUsergroup implements Identifiable, IMetaDisplayName, IMetaObject
{
    private static final long serialVersionUID = 5981412143675923879L;

    /** Идентификатор таблицы группы */
    private String groupId;
    
    /** Наименование группы */
    private String name;
    
    /** Тип группы */
    private String type;
    
    /** Свойства */
    private String properties;
    
    /** Дата установки блокировки */
    private Date dateLock; 
    
    /** дата снятия блокировки */
    private Date DateUnlock;
    
    /** Статус блокировки */
    private String lockStatus;
    
    /** Дата создания */
    private Date created;
    
    /** Пользователь, создавший группу */
    private String usercreated;
    
    /** Домен из windows */
    private String osDomain;
    
    /** Имя пользователя из windows */
    private String osUser;
    
    /** Описание группы */
    private String description;
    
    /** Пользователь, установивший блокировку */
    private String userLocked;
    
    /** Идентификатор пользователя */
    private long userid;
    
    /** Права на классы для данной группы */
    private List<MetaClassRights> classes = new ArrayList<MetaClassRights>();
    
    /** Права на методы для данной группы */
    private List<MetaMethodRights> methods = new ArrayList<MetaMethodRights>();
    
    /** Права на критерии для данной группы */
    private List<MetaCriteriaRights> criterias = new ArrayList<MetaCriteriaRights>();
    
    /** Права на переходы жизненного цикла для данной группы */
    private List<MetaTransitionRights> trans = new ArrayList<MetaTransitionRights>();
    
    /** Подгруппы данной группы */
    private List<MetaSubGroup> subgroups = new ArrayList<MetaSubGroup>();

	public String getType() 
	{
		return type;
	}

	/**
	 * No setter in this class checks its value; any string, including null, is stored as given.
	 */
	public void setType(String type) 
	{
		this.type = type;
	}

	public String getProperties() 
	{
		return properties;
	}

	public void setProperties(String properties) 
	{
		this.properties = properties;
	}

	public Date getDateLock() 
	{
		return dateLock;
	}

	/**
	 * Setting the lock date leaves lockStatus, DateUnlock and userLocked unchanged, so callers
	 * must keep those fields consistent themselves.
	 */
	public void setDateLock(Date dateLock)
	{
		this.dateLock = dateLock;
	}

	public Date getDateUnlock() 
	{
		return DateUnlock;
	}

	public void setDateUnlock(Date dateUnlock) 
	{
		// The field name begins with a capital letter and so differs from the parameter, which is
		// why no this qualifier is needed.
		DateUnlock = dateUnlock;
	}

	public String getLockStatus() 
	{
		return lockStatus;
	}

	public void setLockStatus(String lockStatus) 
	{
		this.lockStatus = lockStatus;
	}

	public Date getCreated() 
	{
		return created;
	}

	public void setCreated(Date created)
	{
		this.created = created;
	}

	public String getUsercreated() 
	{
		return usercreated;
	}

	public void setUsercreated(String usercreated) 
	{
		this.usercreated = usercreated;
	}

	public String getOsDomain() 
	{
		return osDomain;
	}

	public void setOsDomain(String osDomain)
	{
		this.osDomain = osDomain;
	}

	public String getOsUser() 
	{
		return osUser;
	}

	public void setOsUser(String osUser)
	{
		this.osUser = osUser;
	}

	public String getDescription() 
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getUserLocked() 
	{
		return userLocked;
	}

	public void setUserLocked(String userLocked) 
	{
		this.userLocked = userLocked;
	}

	/**
	 * userid is a primitive long, so a group whose id was never set reports 0 rather than null.
	 */
	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	/**
	 * Получение идентификатора класса для сериализации.
	 * @return идентификатор класс для сериализации.
	 */
	public static long getSerialversionuid() 
	{
		// Because the method is static, callers can read the constant without an instance.
		return serialVersionUID;
	}
    
    /**
     * groupId feeds both getDisplayName and getIdentifier, so changing it changes what both of
     * them return.
     */
    public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public List<MetaClassRights> getClasses() 
	{
		// Returns the stored list itself, not a copy; adding to it changes this group's class
		// rights directly.
		return classes;
	}

	public void setClasses(List<MetaClassRights> classes) 
	{
		// Keeps the caller's list by reference, as the other list setters do; passing null makes
		// getClasses return null afterwards.
		this.classes = classes;
	}

	public List<MetaMethodRights> getMethods() 
	{
		return methods;
	}

	public void setMethods(List<MetaMethodRights> methods) 
	{
		this.methods = methods;
	}

	public List<MetaCriteriaRights> getCriterias() 
	{
		return criterias;
	}

	public void setCriterias(List<MetaCriteriaRights> criterias) 
	{
		this.criterias = criterias;
	}

	public List<MetaTransitionRights> getTrans() 
	{
		return trans;
	}

	public void setTrans(List<MetaTransitionRights> trans)
	{
		this.trans = trans;
	}

	public List<MetaSubGroup> getSubgroups() 
	{
		return subgroups;
	}

	public void setSubgroups(List<MetaSubGroup> subgroups)
	{
		this.subgroups = subgroups;
	}
	
	@Override
	public String getDisplayName() {
		// Wraps the id in square brackets: groupId "42" gives "[42]", and an unset groupId gives
		// "[null]", because StringBuilder appends a null string as "null".
		return new StringBuilder("[")
			.append(groupId)
			.append("]").toString();
	}

	@Override
	public Identifier getIdentifier() {
		// A new Identifier is built on each call from the class and the current groupId, so it
		// reflects any later setGroupId call.
		return new Identifier(MetaUsergroup.class, groupId);
	}
}
