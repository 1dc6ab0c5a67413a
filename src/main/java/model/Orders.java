/*
 * Carries one contract number and its profit ratio as plain strings through getters and setters,
 * with no checks or conversion.
 */
package model;

/**
 * 合约收益信息
 */
public class Orders {
	private String cno;
	private String profitRatio;

	public String getCno() {
		return cno;
	}

	public void setCno(String cno) {
		this.cno = cno;
	}

	public String getProfitRatio() {
		return profitRatio;
	}

	public void setProfitRatio(String profitRatio) {
		this.profitRatio = profitRatio;
	}
}
