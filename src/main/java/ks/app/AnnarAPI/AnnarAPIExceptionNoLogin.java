/*
 * Checked subclass meaning credentials are missing or login was refused.
 */
package ks.app.AnnarAPI;

public class AnnarAPIExceptionNoLogin extends AnnarAPIException
{
    private static final long serialVersionUID = 1L;
}
