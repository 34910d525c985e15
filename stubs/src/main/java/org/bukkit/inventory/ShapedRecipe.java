// Stand-in for the Bukkit API's ShapedRecipe, not the real one.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.bukkit.Material;

public class ShapedRecipe implements Recipe {

	private ItemStack result;
	private String[] shape;
	private LinkedHashMap<Character, Material> ingredients = new LinkedHashMap<Character, Material>();

	public ShapedRecipe(ItemStack result) {
		this.result = result.clone();
	}

	public void shape(String... shape) {
		this.shape = shape.clone();
	}

	/**
	 * Stores any key, unlike Bukkit, which throws for a key not in the shape.
	 */
	public void setIngredient(char key, Material ingredient) {
		ingredients.put(key, ingredient);
	}

	@Override
	public String toString() {
		return "shaped " + result + " " + Arrays.toString(shape) + " " + ingredients;
	}
}
