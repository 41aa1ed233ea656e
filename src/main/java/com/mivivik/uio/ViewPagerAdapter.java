/*
 * Supplies fourteen fixed pages to a ViewPager. Each position creates its own FragmentTabN, and
 * each tab title comes from tabtitles at the same index. PAGE_COUNT, the title array and the
 * switch cases must stay the same size, or paging will hit a missing title or a null fragment.
 */
package com.mivivik.uio;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the length of tabtitles, because getPageTitle indexes the array directly.
     */
    final int PAGE_COUNT = 14;
    private String tabtitles[] = new String[] { "Bienvenido", "Pantalla Inicial", "Satelite", "Historial", "Información", "Icono", "Solicitar",
                                                "Completar Datos", "Forma de Pago", "Busqueda de Taxi", "Respuesta", "Interacción con Taxista" ,
                                                    "Califica y Socializa", "Regresar"};
    Context context;
    public ViewPagerAdapter(FragmentManager fm){
        super(fm);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position){
        // A new fragment is created for each call, with the class number one above the position,
        // e.g. position 6 yields FragmentTab7. Any position outside 0 to 13 falls through the
        // switch and returns null.
        Fragment fragment = null;

        switch (position){

            case 0:
                fragment = new FragmentTab1();
                break;
            case 1:
                fragment = new FragmentTab2();
                break;
            case 2:
                fragment = new FragmentTab3();
                break;
            case 3:
                fragment = new FragmentTab4();
                break;
            case 4:
                fragment = new FragmentTab5();
                break;
            case 5:
                fragment = new FragmentTab6();
                break;
            case 6:
                fragment = new FragmentTab7();
                break;
            case 7:
                fragment = new FragmentTab8();
                break;
            case 8:
                fragment = new FragmentTab9();
                break;
            case 9:
                fragment = new FragmentTab10();
                break;
            case 10:
                fragment = new FragmentTab11();
                break;
            case 11:
                fragment = new FragmentTab12();
                break;
            case 12:
                fragment = new FragmentTab13();
                break;
            case 13:
                fragment = new FragmentTab14();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position){
        // Position 13 returns "Regresar". A position of 14 or more throws
        // ArrayIndexOutOfBoundsException.
        return tabtitles[position];
    }
}
