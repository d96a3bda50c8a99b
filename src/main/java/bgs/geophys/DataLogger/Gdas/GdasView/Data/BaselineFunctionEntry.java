/*
 * Holds one polynomial baseline function for a single component over a start-to-finish date range.
 * Component codes 0–3 match the letters H, D, Z and S. Coefficients are supplied directly through
 * setCoefficients, or come from a least-squares fit of x/y samples in computeCoeficients using
 * Jama's Matrix.solve. In the fitted form, the first coefficient belongs to the highest power.
 * setCoefficients and addCoefficient set order to the coefficient count minus one, while setOrder
 * sets it on its own.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import Jama.Matrix;

import java.util.Vector;

public class BaselineFunctionEntry
{
  static final int H_COMPONENT = 0;
  static final int D_COMPONENT = 1;
  static final int Z_COMPONENT = 2;
  static final int SD_COMPONENT = 3;

  /**
   * Indexed by the component codes above, so COMPONENTS[Z_COMPONENT] is 'Z'.
   */
  static final char COMPONENTS[] = {'H', 'D', 'Z', 'S'};

  /** this will be the functions coefficients	*/
  private Vector<Double> coefficients = new Vector<Double>();
  private DateTime startDate = new DateTime();
  private DateTime finishDate = new DateTime();
  private int component = -1;
  private int order = 0;

  public BaselineFunctionEntry(DateTime start, DateTime finish, double[] coeffs, int comp)
  {
    // The constructors keep the given DateTime objects themselves. setStartDate and setFinishDate
    // instead call copy on the objects already held.
    startDate = start;
    finishDate = finish;

    setCoefficients(coeffs);

    component = comp;
  }

  public BaselineFunctionEntry(DateTime start, DateTime finish,
                               Vector xData, Vector yData,
                               int comp, int order)
  {
    startDate = start;
    finishDate = finish;
    this.order = order;
    component = comp;

    // Fits immediately. A failed fit falls back inside computeCoeficients.
    computeCoeficients(xData, yData, order);
  }

  public BaselineFunctionEntry()
  {

  }


  //============================================================================
  //============================================================================
  //Class Data Update
  //============================================================================
  //============================================================================

  public void setCoefficients(double[] coeffs)
  {
    // A null array leaves the existing coefficients and order unchanged. An empty array gives
    // order -1.
    if(coeffs == null)
      return ;

    coefficients = new Vector<Double>(coeffs.length);
    order = coeffs.length -1;

    for(int count=0;count<coeffs.length;count++)
      coefficients.add(count, new Double(coeffs[count]));
  }

  public double[] getCoefficients()
  {
    // A new array is built on each call, so changing it does not alter the entry.
    double[] coeffs = new double[coefficients.size()];

    for(int index = 0;index < coefficients.size();index++)
      coeffs[index] = coefficients.elementAt(index).doubleValue();

    return coeffs;
  }

  public void addCoefficient(double coeff)
  {
    coefficients.add(new Double(coeff));
    // Appends at the end and recomputes order from the new count.
    order = coefficients.size()-1;
  }

  public int getComponent()
  {
    return component;
  }

  public void setComponent(int comp)
  {
    component = comp;
  }

  public void setComponent(char comp)
  {
    // A character matching none of the letters leaves component unchanged, whereas the static
    // getComponent(char) returns -1.
    if(comp == COMPONENTS[H_COMPONENT])
      component = H_COMPONENT;
    if(comp == COMPONENTS[D_COMPONENT])
      component = D_COMPONENT;
    if(comp == COMPONENTS[Z_COMPONENT])
      component = Z_COMPONENT;
    if(comp == COMPONENTS[SD_COMPONENT])
      component = SD_COMPONENT;
  }

  public int getOrder()
  {
    return order;
  }

  public DateTime getStartDate()
  {
    return startDate;
  }

  //============================================================================
  ////==========================================================================
  //Class Data Management
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public void setOrder(int order)
  {
    // Changes only the recorded order; the coefficients are not touched.
    this.order = order;
  }

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  static public int getComponent(char compChar)
  {
    for(int comp=0;comp<COMPONENTS.length;comp++)
    {
      if(compChar == COMPONENTS[comp])
        return comp;
    }

    return -1;
  }

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public void setStartDate(DateTime start)
  {
    startDate.copy(start);
  }

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public DateTime getFinishDate()
  {
    return finishDate;
  }

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public void setFinishDate(DateTime finish)
  {
    finishDate.copy(finish);
  }

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  public void computeCoeficients(Vector xData, Vector yData, int order)
  {
    this.order = order;
    int n_points = xData.size();
    // Column col of A holds x raised to order − col, so coefficient 0 multiplies the highest
    // power. Elements of xData and yData must be Double, and yData needs at least xData.size()
    // entries; these reads happen outside the try block.
    Matrix A = new Matrix(n_points, order+1);
    Matrix B = new Matrix(n_points, 1);
    Matrix X;

    //build the matrices
    int row = 0;
    for(row=0;row<n_points;row++)
    {
      for(int col=0;col<=order;col++)
        A.set(row, col, Math.pow( ((Double)xData.elementAt(row)).doubleValue(),
                                              order - col));

      B.set(row, 0, ((Double)yData.elementAt(row)).doubleValue());
    }

    //solve for model coefficients
    try
    {
      // Jama solves exactly for a square A and by least squares otherwise. For example, order 1
      // with points (0, 1) and (1, 3) gives rows [0, 1] and [1, 1], and the coefficients {2, 1},
      // i.e. 2x + 1.
      X  = A.solve(B);
      double coeffs[] = new double[order+1];

      //put coefficients into call array
      for(int index=0;index<=order;index++)
      {
        coeffs[index] = X.get(index,0);
      }

      // This also resets order to coeffs.length − 1, which equals the requested order.
      setCoefficients(coeffs);
    }
    catch(Exception e)
    {
      // On failure the fit is made again at order 0, the mean of the points. With no points at
      // all the coefficients are cleared, so the function gives no data.
      System.out.println(e.getMessage());
      if (order != 0) computeCoeficients(xData, yData, 0);
      else coefficients.clear();
    }
  }

}
