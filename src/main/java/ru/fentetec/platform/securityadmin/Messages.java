/*
 * Loads localized message texts from the securityadmin messages resource bundle once, when the
 * class is first used. Each text is exposed as a public static string read by the key of the same
 * name.
 */
package ru.fentetec.platform.securityadmin;

import java.util.ResourceBundle;

public class Messages {
    
    /**
     * Must stay above the message fields: static initializers run in textual order, so the fields
     * below would otherwise read a null bundle. getBundle picks the file for the JVM default
     * locale.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("ru.fentetec.platform.securityadmin.messages");
    
    /**
     * Each lookup runs during class initialization. A missing key throws MissingResourceException,
     * which surfaces as ExceptionInInitializerError and leaves Messages unusable afterwards.
     */
    public static String Secadmin_AddGroupToGroup = resourceBundle.getString("Secadmin_AddGroupToGroup");
    
    public static String Secadmin_ClassWasAdded = resourceBundle.getString("Secadmin_ClassWasAdded");
    
    public static String Secadmin_ClassWasChanged = resourceBundle.getString("Secadmin_ClassWasChanged");
    
    public static String Secadmin_ChangeGroup = resourceBundle.getString("Secadmin_ChangeGroup");
    
    public static String Secadmin_ChangingDeleted = resourceBundle.getString("Secadmin_ChangingDeleted");
    
    public static String Secadmin_CreateGroup = resourceBundle.getString("Secadmin_CreateGroup");
    
    public static String Secadmin_CriteriaNotFound = resourceBundle.getString("Secadmin_CriteriaNotFound");
    
    public static String Secadmin_CriteriaPrintWasChanged = resourceBundle.getString("Secadmin_CriteriaPrintWasChanged");
    
    public static String Secadmin_CriteriaWasAdded = resourceBundle.getString("Secadmin_CriteriaWasAdded");
    
    public static String Secadmin_DoNotHaveRights = resourceBundle.getString("Secadmin_DoNotHaveRights");
    
    public static String Secadmin_HaveUser = resourceBundle.getString("Secadmin_HaveUser");
    
    public static String Secadmin_LogChangeFullname = resourceBundle.getString("Secadmin_LogChangeFullname");
    
    public static String Secadmin_MethodNotFound = resourceBundle.getString("Secadmin_MethodNotFound");
    
    public static String Secadmin_MethodWasAdded = resourceBundle.getString("Secadmin_MethodWasAdded");
    
    public static String Secadmin_NoCurrentUser = resourceBundle.getString("Secadmin_NoCurrentUser");
    
    public static String Secadmin_NoUser = resourceBundle.getString("Secadmin_NoUser");
    
    public static String Secadmin_NotRootUAdmin = resourceBundle.getString("Secadmin_NotRootUAdmin");
    
    public static String Secadmin_ReadOnly = resourceBundle.getString("Secadmin_ReadOnly");
    
    public static String Secadmin_TransitionWasAdded = resourceBundle.getString("Secadmin_TransitionWasAdded");
    
    public static String Secadmin_UserGroup = resourceBundle.getString("Secadmin_UserGroup");
    
    /**
     * Like the other fields, this one is not final, so assigning it replaces the text for every
     * later reader.
     */
    public static String Secadmin_User = resourceBundle.getString("Secadmin_User");
}
