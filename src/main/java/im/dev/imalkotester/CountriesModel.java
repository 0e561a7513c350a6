package im.dev.imalkotester;

/**
 * A country in the list: its name, its limit in per mille and its index in country_names.
 */
public class CountriesModel {

	private String name;
	private Double alcohol;
	/**
	 * Index in the full list, kept when the list is filtered, so a filtered row still names its
	 * country.
	 */
	private int pos;
	private boolean selected;

	public CountriesModel(String name, Double alcohol, int pos) {
		this.name = name;
		this.alcohol = alcohol;
		this.pos = pos;
	}

	public String getName() {
		return name;
	}

	public Double getAlcohol() {
		return alcohol;
	}

	public int getPos() {
		return pos;
	}

	/**
	 * Same value as getPos.
	 */
	public int getPosition() {
		return pos;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
