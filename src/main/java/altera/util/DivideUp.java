package altera.util;

/**Utility for splitting an integer, like 5, into 4 pieces as evenly as possible.*/
public class DivideUp{
	private final int total;
	private final int nMax;

	/** @param total the integer you wish to divide up
	 * @param nMax the number of pieces "total" is divided into (see f())
	 */
	public DivideUp(int total, int nMax){
		this.total = total;
		this.nMax = nMax;
	}

	/**Divides "total" into "nMax" pieces and returns the sum of the first "n" of them. The smallest pieces are at the front. If "nMax" does not divide "total" evenly then there may be a difference of one between pieces*/
	public int f(int n){
		// n equal to nMax is allowed and returns total.
		if(n>nMax) throw new IllegalArgumentException("n>nMax n:" + n + " M:" + nMax);
		int res =0;
		for(int i=0;i<n;i++){
			// Each step takes the floor of what remains divided by the pieces left, which puts
			// smaller pieces first. Total 5 and nMax 4 give pieces 1,1,1,2, so f(2)=2 and f(4)=5.
			res += (total-res)/(nMax-i);
		}
		return res;
	}
}
