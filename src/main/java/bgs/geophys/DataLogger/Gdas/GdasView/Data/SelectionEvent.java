/*
 * Carries the result of a selection on a JFreeChart plot, namely a rectangle and a list of XY item
 * entities, to SelectionListener implementations.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.jfree.chart.entity.XYItemEntity;

public class SelectionEvent 
{
    private Rectangle2D selection;
    private ArrayList<XYItemEntity> xyItemList;
    
    /**
     * Both references are stored as given, so later changes to the passed list are seen through
     * getXYItemList.
     */
    public SelectionEvent(Rectangle2D rect, ArrayList<XYItemEntity> xyItemlist)
    {
        selection = rect;
        xyItemList = xyItemlist;
    }
    
    public Rectangle2D getSelection()
    {
        return selection;
    }
    
    public ArrayList<XYItemEntity> getXYItemList()
    {
        return xyItemList;
    }
}
