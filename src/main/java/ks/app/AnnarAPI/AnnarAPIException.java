/*
 * Checked failure raised for any API call error, carrying no detail.
 */
package ks.app.AnnarAPI;

public class AnnarAPIException extends Exception
{
    private static final long serialVersionUID = 1L;
}
