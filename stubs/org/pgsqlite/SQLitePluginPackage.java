// Stand-in for the React Native library package SQLitePluginPackage (React Native host, not served here):
// it registers no native modules or views.
package org.pgsqlite;

import com.facebook.react.ReactPackage;

public class SQLitePluginPackage implements ReactPackage {
}
