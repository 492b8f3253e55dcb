/*
 * Supplies localized strings, looked up by keys such as WpOpEq, WpErrorVarNotFound and
 * WpPropVariable, from the debug core plug-in's resource bundle, caching each one on first
 * request. A static initializer resolves the resource bundle once when the class loads. Each
 * getter then follows the same steps under the class lock: if its field is still null, it looks up
 * its key, or stores the empty-string constant when no resource bundle was found. It then returns
 * the field. Call order between getters does not matter, because each getter owns exactly one
 * field.
 */
package com.zallador.naturalone.natural.execdebug.core.properties.internal;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class NaturalDebugWatchpointConstants {
   /**
    * Assigned only in the static block, so if it is null there, every getter returns the fallback
    * for the life of the class.
    */
   private static ResourceBundle resourceBundle;

   /**
    * Fallback that a getter stores when no resource bundle is available.
    */
   private static final String EMPTY_STRING = "";
   /**
    * Lazily filled caches, one per getter. Null means not yet requested, and a stored value,
    * including the fallback, is never looked up again.
    */
   private static String WPOP_CHANGES;
   private static String WPOP_EQ;
   private static String WPOP_NE;
   private static String WPOP_GT;
   private static String WPOP_LT;
   private static String WPOP_GE;
   private static String WPOP_LE;
   private static String WPERROR_VARNOTFOUND;

   private static String WP_PROP_SUSPENDON;
   private static String WP_PROP_FIELDMOD;
   private static String WP_PROP_BREAKCONDITION;
   private static String WP_PROP_VARIABLE;
   private static String WP_PROP_OPERATOR;
   private static String WP_PROP_VALUE;

   static {
      // Resolves the plug-in by its symbolic name and fetches its resource bundle during class
      // initialization, before any getter can run.
      Bundle natureDebugCoreBundle = Platform.getBundle("com.zallador.naturalone.natural.execdebug.core");
      resourceBundle = Platform.getResourceBundle(natureDebugCoreBundle);
   }

   /**
    * Synchronized on the class, so concurrent first calls perform the lookup once and all callers
    * see the cached value.
    */
   public static synchronized String getWpOpChanges() {
      if (WPOP_CHANGES == null) {
         // If the key is missing, ResourceBundle.getString throws MissingResourceException; the
         // field then stays null and the next call tries again.
         if (resourceBundle != null) {
            WPOP_CHANGES = resourceBundle.getString("WpOpChanges");
         } else {
            WPOP_CHANGES = EMPTY_STRING;
         }
      }
      return WPOP_CHANGES;
   }

   /**
    * Same lazy steps as getWpOpChanges, using key WpOpEq. The remaining comparison getters differ
    * only in key and field.
    */
   public static synchronized String getWpOpEq() {
      if (WPOP_EQ == null) {
         if (resourceBundle != null) {
            WPOP_EQ = resourceBundle.getString("WpOpEq");
         } else {
            WPOP_EQ = EMPTY_STRING;
         }
      }
      return WPOP_EQ;
   }

   public static synchronized String getWpOpNe() {
      if (WPOP_NE == null) {
         if (resourceBundle != null) {
            WPOP_NE = resourceBundle.getString("WpOpNe");
         } else {
            WPOP_NE = EMPTY_STRING;
         }
      }
      return WPOP_NE;
   }

   public static synchronized String getWpOpGt() {
      if (WPOP_GT == null) {
         if (resourceBundle != null) {
            WPOP_GT = resourceBundle.getString("WpOpGt");
         } else {
            WPOP_GT = EMPTY_STRING;
         }
      }
      return WPOP_GT;
   }

   public static synchronized String getWpOpLt() {
      if (WPOP_LT == null) {
         if (resourceBundle != null) {
            WPOP_LT = resourceBundle.getString("WpOpLt");
         } else {
            WPOP_LT = EMPTY_STRING;
         }
      }
      return WPOP_LT;
   }

   public static synchronized String getWpOpGe() {
      if (WPOP_GE == null) {
         if (resourceBundle != null) {
            WPOP_GE = resourceBundle.getString("WpOpGe");
         } else {
            WPOP_GE = EMPTY_STRING;
         }
      }
      return WPOP_GE;
   }

   public static synchronized String getWpOpLe() {
      if (WPOP_LE == null) {
         if (resourceBundle != null) {
            WPOP_LE = resourceBundle.getString("WpOpLe");
         } else {
            WPOP_LE = EMPTY_STRING;
         }
      }
      return WPOP_LE;
   }

   /**
    * Message text for key WpErrorVarNotFound, cached like the operator strings.
    */
   public static synchronized String getWpErrorVarNotFound() {
      if (WPERROR_VARNOTFOUND == null) {
         if (resourceBundle != null) {
            WPERROR_VARNOTFOUND = resourceBundle.getString("WpErrorVarNotFound");
         } else {
            WPERROR_VARNOTFOUND = EMPTY_STRING;
         }
      }
      return WPERROR_VARNOTFOUND;
   }

   /**
    * The getters from here on follow the same lazy, synchronized lookup, each with its own key.
    */
   public static synchronized String getWpPropSuspendOn() {
      if (WP_PROP_SUSPENDON == null) {
         if (resourceBundle != null) {
            WP_PROP_SUSPENDON = resourceBundle.getString("WpPropSuspendOn");
         } else {
            WP_PROP_SUSPENDON = EMPTY_STRING;
         }
      }
      return WP_PROP_SUSPENDON;
   }

   public static synchronized String getWpPropFieldMod() {
      if (WP_PROP_FIELDMOD == null) {
         if (resourceBundle != null) {
            WP_PROP_FIELDMOD = resourceBundle.getString("WpPropFieldMod");
         } else {
            WP_PROP_FIELDMOD = EMPTY_STRING;
         }
      }
      return WP_PROP_FIELDMOD;
   }

   public static synchronized String getWpPropBreakCondition() {
      if (WP_PROP_BREAKCONDITION == null) {
         if (resourceBundle != null) {
            WP_PROP_BREAKCONDITION = resourceBundle.getString("WpPropBreakCondition");
         } else {
            WP_PROP_BREAKCONDITION = EMPTY_STRING;
         }
      }
      return WP_PROP_BREAKCONDITION;
   }

   public static synchronized String getWpPropVariable() {
      if (WP_PROP_VARIABLE == null) {
         if (resourceBundle != null) {
            WP_PROP_VARIABLE = resourceBundle.getString("WpPropVariable");
         } else {
            WP_PROP_VARIABLE = EMPTY_STRING;
         }
      }
      return WP_PROP_VARIABLE;
   }

   public static synchronized String getWpPropOperator() {
      if (WP_PROP_OPERATOR == null) {
         if (resourceBundle != null) {
            WP_PROP_OPERATOR = resourceBundle.getString("WpPropOperator");
         } else {
            WP_PROP_OPERATOR = EMPTY_STRING;
         }
      }
      return WP_PROP_OPERATOR;
   }

   /**
    * Last of the getters, using key WpPropValue. Like the others, it returns the empty-string
    * constant rather than null when no bundle exists.
    */
   public static synchronized String getWpPropValue() {
      if (WP_PROP_VALUE == null) {
         if (resourceBundle != null) {
            WP_PROP_VALUE = resourceBundle.getString("WpPropValue");
         } else {
            WP_PROP_VALUE = EMPTY_STRING;
         }
      }
      return WP_PROP_VALUE;
   }
}
