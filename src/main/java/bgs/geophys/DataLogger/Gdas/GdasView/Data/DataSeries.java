package bgs.geophys.DataLogger.Gdas.GdasView.Data;

public class DataSeries {
    
    private Number _dataMax;
    private Number _dataMin;
    private Number _dataRange;
    private Number _dataMid;
    private float[] floatData;
    private int[] intData;
    private double[] doubleData;
    
    public int x_max;
    public int y_max;
    /**
     * These constants are instance fields, so reading them needs an instance.
     */
    public final int INVALID_DATA=99999;    
    
    public final int POINT_DATA=0;
    public final int LINE_DATA=1;
    public final int FLOAT_TYPE=0;
    public final int INT_TYPE=1;
    public final int DOUBLE_TYPE=2;

    private int seriesType;
    private int dataType;

    /**
     * Public constructor
     */
    public DataSeries(int seriesType,int dataType) 
    {
        this.seriesType=seriesType;
        this.dataType=dataType;
    }

    /**
     * Save the float data
     *
     * @param data the float array of data
     */
    public void addFloatData(float[] data) 
    {
        // The array is kept as given, not copied, so later changes by the caller show through.
        this.floatData=data;
    }
    /**
     * Save the int data
     *
     * @param data the int array of data
     */
    public void addIntData(int[] data) 
    {
        this.intData=data;
    }
    /**
     * Save the double data
     *
     * @param data the double array of data
     */
    public void addDoubleData(double[] data) 
    {
        this.doubleData=data;
    }
    public float[] getFloatData() 
    {
        // Each getter returns data only for the type given to the constructor. Any other type
        // gives null even if that array was set.
        if (this.dataType==FLOAT_TYPE )
            return floatData;
        return null;
    }
    public int[] getIntData() 
    {
        if (this.dataType==INT_TYPE )
            return intData;
        return null;
    }
    public double[] getDoubleData() 
    {
        if (this.dataType==DOUBLE_TYPE )
            return doubleData;
        return null;
    }
}
