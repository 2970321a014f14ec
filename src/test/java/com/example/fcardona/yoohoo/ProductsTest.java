/*
 * Tests a business's product pages. ProductsCategoryActivity lists product categories, each row
 * with a gallery of its products, and tapping a product opens ProductsActivity. A product links to
 * its category through its tag field, a comma list that ends with the category's object id.
 * Categories whose productCount is 0 are expected to get no row. A business that has only such
 * categories shows the empty panel instead.
 */
package com.example.fcardona.yoohoo;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.parse.ParseException;
import com.parse.ParseObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductsTest extends BusinessTestCase {

    /**
     * productCount is stored exactly as given, not counted from products, so a test can declare a
     * category empty or full independently of its products.
     */
    private static ParseObject productCategory(ParseObject business, String name, int count) throws ParseException {
        ParseObject category = new ParseObject("ProductCategory");
        category.put("business", business);
        category.put("productTag", name);
        category.put("productCount", count);
        category.save();
        return category;
    }

    private static void product(ParseObject business, ParseObject category, String name, double price) throws ParseException {
        ParseObject product = new ParseObject("Products");
        product.put("business", business);
        // The tag is "x," followed by the category id, for example "x,<objectId of Bebidas>", with
        // a leading entry that is not a category id.
        product.put("tag", "x," + category.getObjectId());
        product.put("name", name);
        // The price is stored as a double; 150 is expected to read "Lps. 150.0" on the product
        // page.
        product.put("price", price);
        product.put("productDescription", "About " + name);
        product.put("image", TestData.file(name));
        product.save();
    }

    /** The row of the list whose button reads the name. */
    static ViewGroup row(ListView list, String name) {
        // Only child views that are already laid out are searched, so a row scrolled off screen is
        // not found; null means no button matched the name.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (((Button) row.findViewById(R.id.btnCategory)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    @Test
    public void productsByCategoryOpenTheirPageAndShare() throws Exception {
        ParseObject category = category("Cat " + tag);
        ParseObject shop = TestData.inCategory(business("Shop " + tag, tag, true, "17 "), category);
        // Bebidas (count 2) gets Cafe and Te, Comida (count 1) gets Baleada, and Vacia (count 0)
        // gets nothing, so exactly two rows should appear.
        ParseObject drinks = productCategory(shop, "Bebidas", 2);
        ParseObject food = productCategory(shop, "Comida", 1);
        productCategory(shop, "Vacia", 0);
        product(shop, drinks, "Cafe", 35);
        product(shop, drinks, "Te", 20.5);
        product(shop, food, "Baleada", 150);

        BusinessProfileActivity profile = tapInGrid(category, "Shop " + tag, BusinessProfileActivity.class);
        profile.findViewById(R.id.btnProducts).performClick();
        ProductsCategoryActivity products = next(profile, ProductsCategoryActivity.class);
        final ListView list = (ListView) products.findViewById(R.id.listProducts);
        // Two children means the counted categories are laid out and the zero-count one was left
        // out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        final ViewGroup gallery = (ViewGroup) row(list, "Bebidas").findViewById(R.id.gallery);
        final ViewGroup foods = (ViewGroup) row(list, "Comida").findViewById(R.id.gallery);
        // Each gallery fills after its own product query, so both sizes are awaited together: 2
        // for Bebidas and 1 for Comida.
        waitFor(() -> gallery.getChildCount() == 2 && foods.getChildCount() == 1);

        // Comida holds a single product, so child 0 is Baleada whatever the gallery's order.
        foods.getChildAt(0).performClick();
        ProductsActivity page = next(products, ProductsActivity.class);
        assertEquals("Shop " + tag, page.getSupportActionBar().getTitle());
        assertEquals("Baleada", text(page, R.id.textView_DescriptionName));
        assertEquals("Lps. 150.0", text(page, R.id.textView_DescriptionPrice));
        WebView description = (WebView) page.findViewById(R.id.webViewProductDescription);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("About Baleada"));
        // A BitmapDrawable shows that the stored PNG was decoded into the product image.
        assertTrue(((android.widget.ImageView) page.findViewById(R.id.imgProduct)).getDrawable() instanceof BitmapDrawable);
        assertEquals("image/jpeg", share(page).getType());
    }

    @Test
    public void businessWithoutCountedCategoriesShowsTheEmptyPanel() throws Exception {
        ParseObject category = category("Cat " + tag);
        ParseObject shop = TestData.inCategory(business("Shop " + tag, tag, true, "17 "), category);
        // The only category has a count of 0, so no row qualifies.
        productCategory(shop, "Vacia", 0);

        BusinessProfileActivity profile = tapInGrid(category, "Shop " + tag, BusinessProfileActivity.class);
        profile.findViewById(R.id.btnProducts).performClick();
        final ProductsCategoryActivity products = next(profile, ProductsCategoryActivity.class);
        waitFor(() -> products.findViewById(R.id.layoutNoProducts).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, products.findViewById(R.id.layoutProducts).getVisibility());
    }
}
