/*
 * Callback through which code receives a SelectionEvent when a selection is made.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

public interface SelectionListener 
{
    public void selectionMade(SelectionEvent se);
}
