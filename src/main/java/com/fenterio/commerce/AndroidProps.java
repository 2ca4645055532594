/*
 * Keeps a java.util.Properties file of string and int settings on disk. The constructor loads it
 * once, and each setter changes the in-memory copy, marks it modified and saves at once. save
 * writes the whole file back only when something has changed.
 */
package com.fenterio.commerce;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class AndroidProps {
    private String filePath;
    private Properties properties;
    private boolean modified;

    public AndroidProps( String filePath )
    {
        this.filePath = filePath;
        this.properties = new Properties();
        this.modified = false;

        // A missing or unreadable file is only printed to stdout; the object starts with empty
        // properties and a later save writes a new file.
        try ( FileInputStream fis = new FileInputStream(this.filePath) ) {
            properties.load(fis);
        } catch ( FileNotFoundException e ) {
            System.out.println( String.format("WinProperties open failed %s", filePath) );
        } catch ( IOException e ) {
            System.out.println( String.format("WinProperties IOException %s", filePath) );
        }
    }

    public boolean save()
    {
        // Skips the write and reports success when nothing has been set since the last save.
        if ( modified ) {
            boolean retval = storeProperties();
            modified = false;
            return( retval );
        } else {
            return( true );
        }
    }

    protected boolean storeProperties()
    {
        boolean retval = false;
        // Opens the file for overwrite through Sentry's instrumented stream, so the whole property
        // set replaces the old contents; false means the open or the write failed.
        try (OutputStream outputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(filePath), filePath)) {
            properties.store( outputStream, null );
            retval = true;
        } catch ( FileNotFoundException e ) {
            System.out.println( String.format("WinProperties.save open failed %s", filePath) );
        } catch ( IOException e ) {
            System.out.println( String.format("WinProperties.save IOException %s", filePath) );
        }

        return( retval );
    }

    public String getString( String name )
    {
        return( properties.getProperty(name) );
    }

    public void setString( String name, String value )
    {
        properties.setProperty( name, value );
        modified = true;
        save();
    }

    public int getInt( String name )
    {
        // A missing key and a non-numeric value both read as 0, so 0 cannot tell them apart; for
        // example, "12a" gives 0 and "-7" gives -7.
        String value = properties.getProperty( name );
        if ( value != null ) {
            try {
                return( Integer.parseInt(value) );
            } catch (NumberFormatException e) {
                return( 0 );
            }
        } else {
            return( 0 );
        }
    }

    public void setInt( String name, int value )
    {
        modified = true;
        // Stored as decimal text so getInt can parse it back.
        properties.setProperty( name, String.format("%d",value) );
        save();
    }
}
