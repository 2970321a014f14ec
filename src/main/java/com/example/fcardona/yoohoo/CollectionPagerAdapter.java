/*
 * Supplies the four pages of a tabbed pager and their tab labels. Positions 0 to 3 map to
 * categories, favorites, offers and profile fragments. Each label is a spannable whose first
 * character is drawn as an icon. The icon is the active or inactive drawable depending on whether
 * the position equals the tab position held by the application object, so the labels reflect that
 * shared state at the moment a title is requested.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

/**
 * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class CollectionPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Set by casting the activity's application context in the constructor, so the application
     * class must be SpotApp or construction throws ClassCastException.
     */
    private SpotApp mApp;
    private Activity mContext;

    CollectionPagerAdapter(FragmentManager fm, Activity context) {
        super(fm);
        this.mContext = context;
        this.mApp = (SpotApp)context.getApplicationContext();
    }

    /**
     * Each call builds a new fragment instance; the state pager adapter decides when to call it
     * and keeps or destroys the instances.
     */
    public Fragment getItem(int i) {
        Fragment fragment;
        switch (i) {
            case 0: {
                fragment = new CategoriesFragment();
                break;
            }
            case 1: {
                fragment = new FavoritesFragment();
                break;
            }
            case 2: {
                fragment = new OffersFragment();
                break;
            }
            case 3: {
                fragment = new ProfileFragment();
                break;
            }
            // Not reached while getCount returns 4, but any other index yields a categories page
            // instead of null.
            default: {
                fragment = new CategoriesFragment();
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the cases handled in getItem and getPageTitle; 4 covers indices 0 through 3.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 to 3 fall through the switch and get this empty label.
        CharSequence tabLabel = "";
        switch (position){
            case 0: {
                Drawable iconCategoria;
                // For example, with a stored tab position of 0, position 0 gets the categoria icon
                // and positions 1 to 3 get their inactive variants.
                if (position == mApp.getPositionTab())
                       iconCategoria = ContextCompat.getDrawable(mContext, R.drawable.categoria);
                else
                    iconCategoria = ContextCompat.getDrawable(mContext, R.drawable.categoriaoff);

               
                // Index 0 is the blank that the ImageSpan replaces; the newlines put the text on
                // its own line below the icon.
                SpannableStringBuilder sb = new SpannableStringBuilder(" \n Categorias \n ");
                tabLabel = sb;
                // A drawable needs bounds before an ImageSpan can draw it; here that is a 30 by 30
                // pixel box.
                iconCategoria.setBounds(0, 0, 30, 30);
                ImageSpan span = new ImageSpan(iconCategoria, ImageSpan.ALIGN_BASELINE);

                // The span covers only index 0, the leading blank; the exclusive flags stop text
                // inserted at either edge from joining the span.
                sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                break;
            }
            case 1:
            {
                Drawable iconFavoritos;
                if (position == mApp.getPositionTab())
                    iconFavoritos = ContextCompat.getDrawable(mContext, R.drawable.favorito);
                else
                    iconFavoritos = ContextCompat.getDrawable(mContext, R.drawable.favoritooff);
                SpannableStringBuilder sb = new SpannableStringBuilder(" \n Favoritos \n ");
                // Replace blank spaces with image icon
                iconFavoritos.setBounds(0, 0, 30, 30);
                ImageSpan span = new ImageSpan(iconFavoritos, ImageSpan.ALIGN_BASELINE);

                sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tabLabel = sb;
                break;
            }
            case 2:
            {
                Drawable iconPromociones;
                // For this tab the selected state uses promocioneson and the unselected state uses
                // promociones.
                if (position == mApp.getPositionTab())
                    iconPromociones = ContextCompat.getDrawable(mContext, R.drawable.promocioneson);
                else
                    iconPromociones = ContextCompat.getDrawable(mContext, R.drawable.promociones);
                SpannableStringBuilder sb = new SpannableStringBuilder(" \n Promociones \n ");
                // Replace blank spaces with image icon
                iconPromociones.setBounds(0, 0, 30, 30);
                ImageSpan span = new ImageSpan(iconPromociones, ImageSpan.ALIGN_BASELINE);

                sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tabLabel = sb;
                break;
            }
            case 3:
            {
                Drawable iconProfile;
                if (position == mApp.getPositionTab())
                    iconProfile = ContextCompat.getDrawable(mContext, R.drawable.perfilon);
                else
                    iconProfile = ContextCompat.getDrawable(mContext, R.drawable.perfil);
                SpannableStringBuilder sb = new SpannableStringBuilder(" \n Profile \n ");
                // Replace blank spaces with image icon
                iconProfile.setBounds(0, 0, 30, 30);
                ImageSpan span = new ImageSpan(iconProfile, ImageSpan.ALIGN_BASELINE);

                sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tabLabel = sb;
                break;
            }
        }
        return tabLabel;
    }
}
