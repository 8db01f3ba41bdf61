/*
 * Collects stateless helpers that work from the system clock, the Build constants, input strings
 * and Android views: relative-time labels, proportional sizing, an age check, device description,
 * email matching, keyed hashing, slide animations and font setting. The class has no fields, so
 * each method depends only on its arguments and platform state, and calls need no particular
 * order.
 */
package tellafen.ale.fotoapp;

import android.os.Build;
import android.util.Patterns;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class funciones_generales {
		public funciones_generales()
		{}
		
		public String pasarTime(long tiempofoto)
		{
			
			long tempsTotal;
			long diapoLastSeen;
			long tmpTime;
			String Tiempo="0 Seg.";
			
			Date actualTime = new Date();
			
			
			
			// tiempofoto must be in seconds since the epoch, since the current milliseconds are
			// divided by 1000 before subtracting.
			tempsTotal= actualTime.getTime()/1000;
			diapoLastSeen=tiempofoto;
			
			tmpTime = tempsTotal - diapoLastSeen;
			
			// The divisors are tried from the largest down, and each is paired with the unit label
			// it appends. For example, tmpTime = 90000 gives 0 for the year, month and week tests,
			// then 90000/86400 = 1, so the result is "1 d -".
			if((tmpTime/31556926) >= 1)
			{
			if((tmpTime/31556926) >= 2)
			{Tiempo=((tmpTime/31556926)) + " a\u00f1os -";}
			else{Tiempo =((tmpTime/31556926)) + " a\u00f1o -";}
			}
			else
			{
				if(((tmpTime/2629743) >= 1) && ((tmpTime/2629743) <= 12))
				{
				if((tmpTime/2629743) >= 2)
				{Tiempo=((tmpTime/2629743)) + "m -";}
				else { Tiempo=((tmpTime/2629743)) + "m -"; }
				}
			
				else
				{
				if(((tmpTime/604800) >= 1) && ((tmpTime/604800) <= 4))
				{
				if((tmpTime/604800) >= 2)
				{ Tiempo=((tmpTime/604800)) + " sem -";}
				else
				{ Tiempo=((tmpTime/604800)) + " sem -";}
				}
				else
				{
				
				if(((tmpTime/86400) >= 1) && ((tmpTime/86400) <= 7))
				{
				if((tmpTime/86400) >= 2)
				{ Tiempo=((tmpTime/86400)) + " dias -";}
				else
				{ Tiempo=((tmpTime/86400)) + " d -";}
				}
				else
				{
				
				if(((tmpTime/3600) >= 1) && ((tmpTime/3600) <= 24))
				{
				if((tmpTime/3600) >= 2)
				{ Tiempo=((tmpTime/3600)) + " hrs -";}
				else { Tiempo=((tmpTime/3600)) + " h -";}
				}
				else
				{
				
				if(((tmpTime/60) >= 1) && ((tmpTime/60) <= 60))
				{
				if(((tmpTime/60)) >= 2)
				{ Tiempo=((tmpTime/60)) + " min -";}
				else {Tiempo=((tmpTime/60)) + " min -";}
				}
				else
				{
				
				// Anything under 60 seconds lands here, as does a timestamp in the future, because
				// its negative difference divides to at most 1.
				if(((tmpTime/60) <= 1))
				{
				Tiempo ="Hace unos segundos.";
				}
				}
				}
				}
				}
				}
			}
			
			
			
			return Tiempo;
		}
		
		
		/*
		* Te permite calcular la escala y alto de una imagen que tengas y el ratio de una que  desees.
		*
		* int x = ancho,
		* int y = alto,
		* int method = metodo
		* 1 = a ancho predefinido ->  ancho = define y alto ajustado.
		* 2 = a altura definida   ->  alto = define y ancho ajustado.
		* 3 = a un ancho = original pero alto ajustado.
		* 4 = a un alto = original pero ancho ajustado.
		*/
		
		public int getScala(int x, int y, int method)
		{
			
			int TamTo;
			
			// Clamping x and y to at least 1 keeps the divisions below from dividing by zero or
			// going negative.
			if(x<1){x=1;}
			if(y<1){y=1;}
			
			switch(method)
			{
				case 1:
				// The fixed constant times the other side, over this side, keeps the aspect ratio.
				// For example, x=1000 and y=500 gives 1697*500/1000 = 848.
				TamTo = (1697*y)/x;
				return TamTo;
				case 2:
				TamTo = (1131*x)/y;
				return TamTo;
				case 3:
				TamTo = (870*y)/x;
				return TamTo;
				case 4:
				TamTo = (402*x)/y;
				return TamTo;
			}
			// An unknown method value returns 1 instead of a size.
			return 1;
		}
		
		public boolean getEdad(int _year,int _month,int _day)
		{
			int years=0;
			
			boolean m=false;
			GregorianCalendar cal = new GregorianCalendar();
			int y,mes,d,a;
			y=cal.get(Calendar.YEAR);
			mes=cal.get(Calendar.MONTH);
			d=cal.get(Calendar.DAY_OF_MONTH);
			// The same calendar is reused, so today's fields must be read before this set replaces
			// them. _month is zero-based, like Calendar.MONTH.
			cal.set(_year,_month,_day);
			a=cal.get(Calendar.YEAR);
			years= y-a;
			
			// Takes one year off when this year's birthday has not yet come, so someone who turns
			// 18 tomorrow still counts as 17.
			if(mes < cal.get(Calendar.MONTH) || (mes==cal.get(Calendar.MONTH) && d<cal.get(Calendar.DAY_OF_MONTH))){
				years--;
			}
			// Returns true only for 18 or more whole years.
			if(years > 17)
			{m=true;}
			else
			{m=false;}
			return m;
		}
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The check is case-sensitive. It skips repeating the manufacturer when the model string
		// already begins with it.
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + ";" + model;
		}
	}
	
	public String getDeviceVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	
		
		public boolean isValidEmail(String email) {
			CharSequence inputStr = email;
		
			Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(inputStr);
			return matcher.matches();
		}
		
		/* HMAC-MD5 de s con la clave dada, en hexadecimal; null si falla */
		public static String md5Key(String s, String keyString)
		{
			String real_key = keyString;
			String msg = s;

			String hash = "";
			try {
				// The key is encoded as UTF-8 but the message as ASCII, so non-ASCII message
				// characters will not hash as their UTF-8 bytes.
				SecretKeySpec signingKey = new SecretKeySpec(real_key.getBytes("UTF-8"), "HmacMD5");
				Mac mac = Mac.getInstance("HmacMD5");
				mac.init(signingKey);
				byte[] rawHmac = mac.doFinal(msg.getBytes("ASCII"));
				StringBuffer sb = new StringBuffer();
				for (byte b : rawHmac)
				{
					// Masking with 0xFF turns negative bytes into 0–255. A leading 0 is added to
					// single digits, so each byte gives two hex characters.
					String st = Integer.toHexString(0xFF & b);
					if (st.length() == 1)
					{
						sb.append('0');
					}
					sb.append(st);
				
				}
				hash = sb.toString();	
			} catch (UnsupportedEncodingException e)
			{
				// Every failure returns null instead of a string, so callers must check for null.
				hash = null;
			} catch (InvalidKeyException eR)
			{
				hash = null;
			} catch (NoSuchAlgorithmException eT)
			{
				hash = null;
			}

			return hash;
		
		}
		
		
		public Animation inFromRightAnimation() {

			// Starts one full parent width to the right and ends at the view's own position, with
			// no vertical movement. The other three methods mirror this over 200 ms with the same
			// accelerating motion.
			Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
			);
			inFromRight.setDuration(200);
			inFromRight.setInterpolator(new AccelerateInterpolator());
			return inFromRight;
		}

		public Animation outToLeftAnimation() {
			Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
			);
			outtoLeft.setDuration(200);
			outtoLeft.setInterpolator(new AccelerateInterpolator());
			return outtoLeft;
		}

		public Animation inFromLeftAnimation() {
			Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
			);
			inFromLeft.setDuration(200);
			inFromLeft.setInterpolator(new AccelerateInterpolator());
			return inFromLeft;
		}

		public Animation outToRightAnimation() {
			Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
			);
			outtoRight.setDuration(200);
			outtoRight.setInterpolator(new AccelerateInterpolator());
			return outtoRight;
		}


		/**
		 * Walks the view tree depth-first. Only TextView instances, including subclasses, get the
		 * typeface, and it is loaded from assets again for each one.
		 */
		public void applyFont(android.content.Context context, final android.view.View root, final String fontName) {
			try {
				if (root instanceof android.view.ViewGroup) {
					android.view.ViewGroup viewGroup = (android.view.ViewGroup) root;
					for (int i = 0; i < viewGroup.getChildCount(); i ++) {
						applyFont(context, viewGroup.getChildAt(i), fontName);
					}
				} else if (root instanceof android.widget.TextView)
					((android.widget.TextView) root).setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), fontName));
			} catch (final Exception e) {
				// Each recursion level has its own catch, so a failure is logged and stops only
				// that branch of the tree.
				android.util.Log.e("error cambio font", String.format("Error occured when trying to apply %s font for %s view", fontName, root));
				e.printStackTrace();
			}
		}
}
