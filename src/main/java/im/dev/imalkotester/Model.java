package im.dev.imalkotester;

/**
 * A drink in the list: its name, strength in % and amount in ml.
 */
public class Model {

	private String name;
	/**
	 * Boxed, so it may hold null; unboxing a null into a double throws NullPointerException.
	 */
	private Double alcohol;
	private int amount;

	public Model(String name, Double alcohol, int amount) {
		this.name = name;
		this.alcohol = alcohol;
		this.amount = amount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getAlcohol() {
		return alcohol;
	}

	public void setAlcohol(Double alcohol) {
		this.alcohol = alcohol;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}
