/*
 * Pages through coupons, one full-size ticket view per page, each built fresh in instantiateItem.
 * setupItem fills a page with the coupon's reason, the current complex name parsed from stored
 * JSON, the validity dates and the code. It also adds an inner pager holding bar-code and QR
 * fragments, and shows the linked movie looked up through the DAOs. The apply button routes by
 * what the coupon points at: a show opens VentaActivity through goToBuy, a movie opens
 * PeliculaActivity, and a coupon tied to neither opens MainActivity. The context must be a
 * CuponesPromocionesActivity, because its fragment manager hosts the inner pagers.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.CuponesPromocionesActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.activities.PeliculaActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.FragmentCouponBarCode;
import com.lanmerix.cine.fragments.FragmentCouponQR;
import com.lanmerix.cine.fragments.PageFragmentAdapter;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.TicketView;
import com.lanmerix.cine.utils.custom_ui.CustomMaterialButton;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.util.List;

public class HorizontalPagerAdapter extends PagerAdapter {

  private List<Cupon> mCouponList;
  private LayoutInflater mLayoutInflater;
  private Context mContext;
  /**
   * Shared by all pages and reassigned only when a complex is stored. Otherwise it keeps its last
   * value, starting empty.
   */
  private String name="";
  /**
   * This field and coupon are set by the apply button just before goToBuy reads them, so they
   * describe the last coupon applied.
   */
  private Funcion mFuncion= null;
  private Cupon coupon= null;


  public HorizontalPagerAdapter(Context context, List<Cupon> couponList) {
    mContext = context;
    mCouponList = couponList;
    mLayoutInflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return mCouponList.size();
  }


  /**
   * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, instead of keeping
   * views whose coupon may have changed.
   */
  @Override public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View view = mLayoutInflater.inflate(R.layout.item_coupon_big, container, false);

    setupItem(view, mCouponList.get(position), position);

    // The view is added to the container and also returned as the page key, which isViewFromObject
    // matches by equality.
    container.addView(view);

    return view;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view.equals(object);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }


  private void setupItem(final View view, final Cupon cupon, int pos) {
    TicketView layoutTicket = (TicketView) view.findViewById(R.id.layout_ticket);
    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
    TextView tvDescription= (TextView) view.findViewById(R.id.tvDescription);
    ViewPager pager= (ViewPager) view.findViewById(R.id.pager);
    InkPageIndicator indicator= (InkPageIndicator) view.findViewById(R.id.indicator);
    TextView tvMovie= (TextView) view.findViewById(R.id.tvMovie);
    TextView tvValid= (TextView) view.findViewById(R.id.tvValid);
    TextView tvCode= (TextView) view.findViewById(R.id.tvCode);
    CustomMaterialButton btApply = (CustomMaterialButton) view.findViewById(R.id.btApply);

    layoutTicket.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A tap on the ticket only sets it enabled. The page's content and routing stay unchanged.
        layoutTicket.setEnabled(true);
      }
    });


    Gson gson= new Gson();
    String complejoActual= ApplicationData.getComplejoActual(mContext);
    // An empty stored value means no complex is selected, so no JSON is parsed and the description
    // shows the previous name.
    if(!complejoActual.isEmpty()) {
       Complejo mComplejo = gson.fromJson(complejoActual, Complejo.class);
       name= mComplejo.getNombre();
    }


    tvTitle.setText(cupon.getMotivo());
    tvDescription.setText(name);

    String valid= "";

    // The two dates give four cases. Both present gives "Desde el A hasta el B", only one gives
    // just that bound, and neither leaves valid empty.
    if(cupon.getFechaDesde() != null && !cupon.getFechaDesde().isEmpty() && cupon.getFechaHasta() != null && !cupon.getFechaHasta().isEmpty() ){
      valid= "Válido: "+"Desde el "+cupon.getFechaDesde()+" hasta el "+cupon.getFechaHasta();
    }
    else if(cupon.getFechaDesde() != null && !cupon.getFechaDesde().isEmpty()){
      valid= "Válido: "+"Desde el "+cupon.getFechaDesde();
    }
    else if(cupon.getFechaHasta() != null && !cupon.getFechaHasta().isEmpty()){
      valid= "Válido: "+"Hastas el "+cupon.getFechaHasta();
    }


    if(valid.isEmpty()){
      // INVISIBLE hides the label but keeps its space, so the rows below do not move.
      tvValid.setVisibility(View.INVISIBLE);
    }else{
      tvValid.setText(valid);
    }
    tvCode.setText("Código cupón: "+cupon.getCodigo());

    setupViewPager(pager, cupon);
    indicator.setViewPager(pager);

    // Redeemed coupons lose the apply button entirely (GONE). The else branch restores it on
    // rebuilt pages.
    if(cupon.isCanjeado()){
      btApply.setVisibility(View.GONE);
    }else{
      btApply.setVisibility(View.VISIBLE);
    }

    // An id of 0 means no movie. A lookup that returns null leaves tvMovie in its layout state.
    if (cupon.getPeliculaId() != 0) {
      Pelicula pelicula = getMovie(cupon.getPeliculaId());
      if (pelicula != null) {
        tvMovie.setVisibility(View.VISIBLE);
        tvMovie.setText("Película: " + pelicula.getNombre());
      }
    }

    // The show lookup only gates this block. The movie shown is still looked up by the coupon's
    // peliculaId, not through the show.
    if (cupon.getFuncionId() != 0) {
      Funcion funcion= getFunction(cupon.getFuncionId());
      if(funcion != null){
        Pelicula pelicula = getMovie(cupon.getPeliculaId());
        if (pelicula != null) {
          tvMovie.setVisibility(View.VISIBLE);
          tvMovie.setText("Película: " + pelicula.getNombre());
        }
      }
    }

    btApply.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

          // The show id is checked first. For example, a coupon with funcionId 12 and peliculaId 5
          // goes to the purchase screen, not to the movie.
          if(cupon.getFuncionId()!=0) {

              coupon= cupon;
              mFuncion= getFunction(cupon.getFuncionId());

              // If the show is not found locally or its movie code is 0, the tap does nothing.
              if(mFuncion != null && mFuncion.getCodigoPelicula()!= 0)
              {
                  goToBuy();
              }


          }else if(cupon.getPeliculaId()!=0) {
            Intent detallePelicula = new Intent(mContext, PeliculaActivity.class);
            detallePelicula.putExtra("cod_pelicula", cupon.getPeliculaId());
            mContext.startActivity(detallePelicula);
          } else if(cupon.getPeliculaId()==0 && cupon.getFuncionId()==0){
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("cod_pelicula", cupon.getPeliculaId());
            mContext.startActivity(intent);
          }

      }
    });


  }


  private void setupViewPager(ViewPager viewPager, Cupon currentCoupon) {
    // Gives each inner pager an id from 0 to 9999, so pages inflated from the same layout do not
    // all keep the R.id.pager id.
    viewPager.setId((int) (Math.random()*10000));
    // The cast requires mContext to be a CuponesPromocionesActivity. Any other context throws
    // ClassCastException when a page is built.
    PageFragmentAdapter adapter = new PageFragmentAdapter(((CuponesPromocionesActivity)mContext).getSupportFragmentManager());
    adapter.addFragment(new FragmentCouponBarCode(currentCoupon));
    adapter.addFragment(new FragmentCouponQR(currentCoupon));
    viewPager.setAdapter(adapter);
  }

  private void goToBuy(){

    Intent venta = new Intent(mContext, VentaActivity.class);

    // The movie code comes from the looked-up show, and the show id comes from the coupon.
    venta.putExtra("cod_pelicula", mFuncion.getCodigoPelicula());
    venta.putExtra("cod_funcion", coupon.getFuncionId());

    mContext.startActivity(venta);

  }

  /**
   * The callers treat a null result as "movie not available".
   */
  private Pelicula getMovie(int movieId) {
    return PeliculasDAO.getInstance(mContext).getPelicula(movieId);

  }

  /**
   * Returns the locally stored show. A null result makes the apply button and the movie label skip
   * the show.
   */
  private Funcion getFunction(int functionid) {
        return FuncionesDAO.getInstance(mContext).getFuncion(functionid);

    }


}
