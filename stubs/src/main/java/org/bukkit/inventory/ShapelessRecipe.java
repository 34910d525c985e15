// Stand-in for the Bukkit API's ShapelessRecipe, not the real one.
package org.bukkit.inventory;

import java.util.ArrayList;

import org.bukkit.Material;

public class ShapelessRecipe implements Recipe {

	private ItemStack result;
	private ArrayList<Material> ingredients = new ArrayList<Material>();

	public ShapelessRecipe(ItemStack result) {
		this.result = result.clone();
	}

	/**
	 * Never limits the count, unlike Bukkit, which throws past nine ingredients.
	 */
	public void addIngredient(int count, Material ingredient) {
		for (int i = 0; i < count; i++) {
			ingredients.add(ingredient);
		}
	}

	@Override
	public String toString() {
		return "shapeless " + result + " " + ingredients;
	}
}
