/*
 * Singleton that shows either a help text or the about screen in an AlertDialog, chosen by a menu
 * or view id. For a help id, the static table maps the id to a string resource. The about id loads
 * its own layout with the license status, a contact link, an upgrade link for non-pro users and a
 * hidden debug group. showProStatus updates the license views once the about screen exists, and
 * nothing is rebuilt while a dialog is still showing.
 */
package app.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;

public class HelpDialog
{
	/**
	 * Maps view ids to the string resources that textHelp shows in help dialogs.
	 */
	private static final HashMap<Integer,Integer> helpTextIds = new HashMap<>();
	static
	{
		helpTextIds.put(R.id.menu_about, R.string.AboutHelp);

		helpTextIds.put(R.id.help_Effic, R.string.help_efficiency);
		helpTextIds.put(R.id.help_Batch, R.string.help_bath);
		helpTextIds.put(R.id.help_PreBoilVol, R.string.help_preboil);
		helpTextIds.put(R.id.help_kettleLoss, R.string.help_kettleLoss);
		helpTextIds.put(R.id.help_FermntLoss, R.string.help_FermntLoss);
		helpTextIds.put(R.id.help_FermntVol, R.string.help_FermntVol);
		helpTextIds.put(R.id.help_BottlingVol, R.string.help_BottlingVol);

		helpTextIds.put(R.id.help_VolCO2, R.string.help_VolCO2);
		helpTextIds.put(R.id.help_Elevation, R.string.help_elevation);
		helpTextIds.put(R.id.help_BeerTemp, R.string.help_BeerTemp);
		helpTextIds.put(R.id.help_PitchRate, R.string.help_PitchRate);
		helpTextIds.put(R.id.help_Attenu, R.string.help_Attenu);
		helpTextIds.put(R.id.help_HSI, R.string.help_HSI);
		helpTextIds.put(R.id.help_mashPH, R.string.help_mashPh);
	}

	public AlertDialog dialog;

	/**
	 * Set only when the about screen is built, and read later by showProStatus.
	 */
	private TextView licTypeText;
	private LinearLayout proGroup;
	private LinearLayout debugGroup;
	// Taps on the logo, counted across dialog openings; enough of them reveal the debug group
	private int logoTapCount = 0;

	public HelpDialog() {}

	private static HelpDialog instance;
	public static synchronized HelpDialog getInstance()
	{
		if (instance == null) instance = new HelpDialog();
		return instance;
	}


	public void showHelp(final Context context, int kindId)
	{
		// A call made while a dialog is visible is ignored, so repeated taps don't stack dialogs.
		if ((dialog == null) || (!dialog.isShowing()))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The about id selects its own layout; every other id uses the shared help layout.
			builder.setView((kindId == R.id.menu_about) ? R.layout.dialog_about : R.layout.dialog_help);
			dialog = builder.create();
			dialog.show();
			// textHelp must exist in both layouts, because the about branch also changes its size.
			TextView textHelp = (TextView)dialog.findViewById(R.id.textHelp);
			if (kindId != R.id.menu_about)
				textHelp.setText(helpTextIds.get(kindId));
			else
			{
				// The purchase check runs each time the about screen opens and decides between
				// showing the pro status and the upgrade link.
				boolean isPro = MyApp.bill.checkPurchase(context);

				TextView upToProText = (TextView)dialog.findViewById(R.id.textUpToPRO);

				licTypeText = (TextView)dialog.findViewById(R.id.textLicType);
				TextView versionText = (TextView)dialog.findViewById(R.id.textVersion);
				TextView buildText = (TextView)dialog.findViewById(R.id.textBuild);
				TextView userAgreementText = (TextView)dialog.findViewById(R.id.textUserAgreement);
				TextView contactText = (TextView)dialog.findViewById(R.id.textContact);
				TextView sendLogText = (TextView)dialog.findViewById(R.id.textSendLog);
				TextView clearCashText = (TextView)dialog.findViewById(R.id.textClearCash);
				final ImageView logoImage = (ImageView)dialog.findViewById(R.id.imageLogo);
				proGroup = (LinearLayout)dialog.findViewById(R.id.groupUpToPRO);
				debugGroup = (LinearLayout)dialog.findViewById(R.id.groupDebug);

				userAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
				// The license id goes into the mail subject. Html.fromHtml decodes the &rsquo;
				// entity together with the link markup.
				String subject = "Brewer&rsquo;s LabBook Question ("+MyApp.bill.orderId+")";
				contactText.setText(Html.fromHtml("<a href='mailto:support@brewing-app.example?subject="+subject+"'>"+
						MyApp.appContext.getString(R.string.ContactUs)+"</a>"));
				contactText.setMovementMethod(LinkMovementMethod.getInstance());

				// Pro users get the license text from showProStatus, which also hides the upgrade
				// group; other users see the group along with a link to the payment screen.
				if (isPro)
					showProStatus();
				else
				{
					proGroup.setVisibility(LinearLayout.VISIBLE);
					upToProText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							MyApp.openPaymentActivity();
						}
					});
				}

				versionText.setText("1.8.3");
				buildText.setText("Build: " + Integer.toString(85));

				// In the about screen textHelp is set to 10 sp, while help dialogs keep the size
				// from the layout.
				textHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);


				logoImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Seven taps in total show the debug group, and further taps keep it
						// visible.
						if (++logoTapCount >= 7)
						{
							debugGroup.setVisibility(LinearLayout.VISIBLE);
						}
					}
				});

				clearCashText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Resets the stored purchase state and server check flag to 0 both in
						// memory and in preferences; commit writes synchronously before the toast
						// confirms.
						SharedPreferences.Editor ed = MyApp.getPreferences().edit();
						MyApp.purchaseState = 0;
						MyApp.purchaseCheckedOnServer = 0;
						ed.putInt("purchaseCheckedOnServer", MyApp.purchaseCheckedOnServer);
						ed.putInt("purchaseState", MyApp.purchaseState);
						ed.commit();
						Context context = MyApp.appContext;
						Toast.makeText(context, context.getText(android.R.string.ok), Toast.LENGTH_LONG).show();
					}
				});

			}

			// Both layouts need a button_OK view, and its only action is to dismiss the dialog.
			Button buttonOK = (Button)dialog.findViewById(R.id.button_OK);
			buttonOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

		}
	}


	/**
	 * Does nothing until the about dialog has been built, since licTypeText and proGroup are
	 * assigned there and are null before.
	 */
	public final void showProStatus()
	{
		if (licTypeText == null || proGroup == null) return;
		licTypeText.setText(Html.fromHtml("PRO<br><small>" + MyApp.bill.orderId + "</small>"));
		proGroup.setVisibility(LinearLayout.GONE);
	}


}
