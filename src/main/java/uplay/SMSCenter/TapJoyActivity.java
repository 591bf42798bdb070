/*
 * Shows a screen explaining how to earn free SMS by completing offers, and opens the Tapjoy offer
 * wall from its button. InitViews finds the views in the layout named by getLayout and fills their
 * text, with the steps built as HTML so their headings stand out. InitHandlers attaches the
 * listener to the button found in InitViews, so it must run after it.
 */
package uplay.SMSCenter;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tapjoy.TapjoyConnect;

public class TapJoyActivity extends BaseActivity {
	private TextView greetingText, howToText, stepsText;
	private Button offersButton;

	@Override
	public void InitViews() {
		greetingText = (TextView) findViewById(R.id.textView1);
		howToText = (TextView) findViewById(R.id.textView2);
		stepsText = (TextView) findViewById(R.id.textView3);
		offersButton = (Button) findViewById(R.id.button1);
		greetingText.setText("Уважаемые пользователи SMS Центра! Теперь у Вас есть "
				+ "возможность использовать неограниченное количество SMS " +
						"абсолютно бесплатно.");
		howToText.setText("Играйте и получайте дополнительные SMS легко! Для этого:");
		// Html.fromHtml turns the br, font and b tags into line breaks and styled spans, so each
		// step label appears bold in green.
		stepsText.setText((Html.fromHtml("" + "<br><font color=\"#1e9964\"><b>Шаг 1."
				+ "</b></font> Нажмите «Получить бесплатные SMS»<br>" + "" +
						"<br><font color=\"#1e9964\"><b>Шаг 2.</b></font> "
				+ "Выберите понравившуюся Вам игру из списка. В некоторых" +
						" случаях для " + "получения SMS достаточно просто" +
								" загрузить программу из Android " +
										"Market. В других – следует " +
												"выполнить " + "определенные условия "
				+ "(например, поиграть " +
						"в Вашем новом приложении пару-другую минут).<br>" + "" +
								"<br><font color=\"#1e9964\"><b>Шаг 3.</b></font>" +
										" После выполнения задания Вы получите указанное" +
												" количество SMS. Эти SMS Вы можете потратить" +
														" когда угодно, срок их действия неограничен." +
																" Они расходуются только в том случае," +
																		" если у Вас нет активного" +
																				" безлимитного " + "тарифа. Если же на данный" +
																								" момент у Вас есть оплаченный" +
																										" безлимит, SMS сохранятся до истечения " +
																												"его срока активности.")));
	}

	@Override
	public void InitHandlers() {
		offersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user id is set on every click, just before showOffers, so the offer wall
				// opens under the id returned by InternetRequest.deviceId_A().
				TapjoyConnect.getTapjoyConnectInstance().setUserID(
						InternetRequest.deviceId_A());
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.tapjoy;
	}
}
