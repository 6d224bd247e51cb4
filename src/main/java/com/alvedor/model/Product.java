/*
 * Holds one catalog item's text, prices, int flags and quantities, plus nested Product arrays
 * (related items, variants), addon groups and images, so one Product can carry a whole tree of
 * items. Each field has a plain getter, and every field but category_subtitle also has a setter
 * that stores the value unchanged. Two static comparators sort products by selling price. The
 * selected addons live in an ArrayList but can also be read or written as an array, through a
 * fresh copy each way. toObjects and CREATOR serve Android's Parcelable handling, with CREATOR
 * built by JsonCreator.
 */
package com.alvedor.model;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Product extends JsonParcelable {

    private int id;
    private String title;
    private String short_title;
    private String subtitle;
    private String description;
    private int brand_id;
    private String brand_name;
    private String image_path;
    private String thumbnail;
    private String category_title;
    private String category_subtitle;
    private String category_image;
    private String weight;
    private String measuring_unit;
    /**
     * is_non_veg and is_organic are ints, not booleans, and are stored and returned without
     * conversion.
     */
    private int is_non_veg;
    private int is_organic;
    /**
     * mrp, selling_price, product_total and discount are each stored as given; no method here
     * derives one from the others, so code that changes selling_price or quantity must set
     * product_total and discount itself.
     */
    private double mrp;
    private double selling_price;
    private double product_total;
    private double discount;
    /**
     * quantity, limit and selectedQuantity are separate ints; their setters store any value,
     * negatives included, without comparing one to another.
     */
    private int quantity;
    private int limit;
    private int is_favourite;
    private boolean is_expand;
    private int selectedQuantity;
    /**
     * Null until set, and getSelectedProductAddon then returns null rather than an empty array.
     */
    private ArrayList<ProductAddon> selectedAddonItem;
    private Product selectedItem;
    private Product[] relatedItems;
    private ProductAddonGroup[] addon_groups;
    private ProductImage[] product_images;
    private Product[] variants;

    /**
     * Ascending by selling_price: with prices 40.0 and 25.5, the 25.5 product sorts first.
     */
    public static final Comparator<Product> COMPARE_BY_SELLING_PRICE_LOW_TO_HIGH = new Comparator<Product>() {
        @Override
        public int compare(Product a, Product b) {
            // Double.compare gives a total order that also covers NaN and -0.0, which subtracting
            // and casting to int would not.
            return Double.compare(a.getSelling_price(), b.getSelling_price());
        }
    };

    /**
     * Same key, descending: with 25.5 and 40.0, the 40.0 product comes first.
     */
    public static final Comparator<Product> COMPARE_BY_SELLING_PRICE_HIGH_TO_LOW = new Comparator<Product>() {
        @Override
        public int compare(Product a, Product b) {
            // Reverses the order by swapping a and b, so equal prices still compare as 0 and keep
            // their order under a stable sort such as List.sort.
            return Double.compare(b.getSelling_price(), a.getSelling_price());
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShort_title() {
        return short_title;
    }

    public void setShort_title(String short_title) {
        this.short_title = short_title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCategory_title() {
        return category_title;
    }

    public void setCategory_title(String category_title) {
        this.category_title = category_title;
    }

    public String getCategory_subtitle() {
        return category_subtitle;
    }

    public String getCategory_image() {
        return category_image;
    }

    public void setCategory_image(String category_image) {
        this.category_image = category_image;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getMeasuring_unit() {
        return measuring_unit;
    }

    public void setMeasuring_unit(String measuring_unit) {
        this.measuring_unit = measuring_unit;
    }

    public int getIs_non_veg() {
        return is_non_veg;
    }

    public void setIs_non_veg(int is_non_veg) {
        this.is_non_veg = is_non_veg;
    }

    public int getIs_organic() {
        return is_organic;
    }

    public void setIs_organic(int is_organic) {
        this.is_organic = is_organic;
    }

    public double getMrp() {
        return mrp;
    }

    public void setMrp(double mrp) {
        this.mrp = mrp;
    }

    public double getSelling_price() {
        return selling_price;
    }

    public void setSelling_price(double selling_price) {
        this.selling_price = selling_price;
    }

    public double getProduct_total() {
        return product_total;
    }

    public void setProduct_total(double product_total) {
        this.product_total = product_total;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(int is_favourite) {
        this.is_favourite = is_favourite;
    }

    public boolean isIs_expand() {
        return is_expand;
    }

    public void setIs_expand(boolean is_expand) {
        this.is_expand = is_expand;
    }

    public int getSelectedQuantity() {
        return selectedQuantity;
    }

    public void setSelectedQuantity(int selectedQuantity) {
        this.selectedQuantity = selectedQuantity;
    }

    public ArrayList<ProductAddon> getSelectedAddonItem() {
        return selectedAddonItem;
    }

    public void setSelectedAddonItem(ArrayList<ProductAddon> selectedAddonItem) {
        this.selectedAddonItem = selectedAddonItem;
    }

    public Product getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Product selectedItem) {
        this.selectedItem = selectedItem;
    }

    /** The addons picked on the addon screen (selectedAddonItem), as an array. */
    public ProductAddon[] getSelectedProductAddon() {
        // toArray with a zero-length array returns a new array of the list's size, so writes to
        // the result do not reach selectedAddonItem.
        return selectedAddonItem == null ? null : selectedAddonItem.toArray(new ProductAddon[0]);
    }

    public void setSelectedProductAddon(ProductAddon[] selectedProductAddon) {
        // Arrays.asList is a fixed-size view over the caller's array; copying it into a new
        // ArrayList lets the list grow and shrink and stops later changes from writing through to
        // that array. A null array sets the selection to null.
        this.selectedAddonItem = selectedProductAddon == null ? null : new ArrayList<>(Arrays.asList(selectedProductAddon));
    }

    public Product[] getRelatedItems() {
        return relatedItems;
    }

    public void setRelatedItems(Product[] relatedItems) {
        this.relatedItems = relatedItems;
    }

    public ProductAddonGroup[] getAddon_groups() {
        return addon_groups;
    }

    public void setAddon_groups(ProductAddonGroup[] addon_groups) {
        this.addon_groups = addon_groups;
    }

    public ProductImage[] getProduct_images() {
        return product_images;
    }

    public void setProduct_images(ProductImage[] product_images) {
        this.product_images = product_images;
    }

    public Product[] getVariants() {
        return variants;
    }

    public void setVariants(Product[] variants) {
        this.variants = variants;
    }

    // Callers read is_non_veg through both getIs_non_veg and isIs_non_veg.
    public int isIs_non_veg() {
        return is_non_veg;
    }

    public boolean hasAddonGroup() {
        // False for both a null and an empty array, so a true result means addon_groups[0] exists.
        return addon_groups != null && addon_groups.length > 0;
    }

    /**
     * A Parcelable[] cannot be cast to Product[] even when every element is a Product, because its
     * runtime type is Parcelable[]; copying into a new Product[] gives the right type. Null gives
     * null, and an empty array gives an empty Product[].
     */
    public static Product[] toObjects(Parcelable[] parcelables) {
        if (parcelables == null) {
            return null;
        }
        // copyOf with Product[].class throws ArrayStoreException if any element is not a Product.
        return Arrays.copyOf(parcelables, parcelables.length, Product[].class);
    }

    /**
     * Android finds this static CREATOR field by name to rebuild a Product from a Parcel; here it
     * is a JsonCreator for Product.class.
     */
    public static final Creator<Product> CREATOR = new JsonCreator<>(Product.class);
}
