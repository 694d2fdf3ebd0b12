package com.lorlavan.server;

import android.content.Context;
import android.text.format.DateFormat;

import com.lorlavan.exceptions.CorruptedDataException;
import com.lorlavan.model.HistoryNumber;
import com.lorlavan.model.News;
import com.lorlavan.model.Promotion;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that sends GET requests to the draw feed through JSONParser and turns the JSON replies
 * into model objects built with the stored Context. Every method treats a "success" value other
 * than 1 as no data, not as an error.
 */
public class ServerOperations {
	
	public static final String TAG = "Lorlavan Server";
	private static final String PARAM_DATE_FROM = "date_from";
	private static final String PARAM_LIMIT_DRAWS = "limit_draws";
	public static final String CANT_DRAWS = "10";
	private static final String PARAM_LAST_DOWNLOAD_NEWS = "last_download_news";
	
	private static final String URL_INFO = "http://www.drawfeed.example/apps/lorlavan/lorlavan/draws.php";
	private static final String URL_UPDATE = "http://www.drawfeed.example/apps/lorlavan/lorlavan/last_date.php";
	private static final String URL_LAST_DRAW = "http://www.drawfeed.example/apps/lorlavan/lorlavan/last_draw.php";
	/**
	 * Callers append a news id directly after "id=".
	 */
	public static final String URL_NEWS = "http://www.drawfeed.example/apps/lorlavan/lorlavan/news.php?id=";
	private static final String URL_FRESH_NEWS = "http://www.drawfeed.example/apps/lorlavan/lorlavan/fresh_news.php";
	public static final String URL_HEAT_MAP = "http://www.drawfeed.example/apps/lorlavan/lorlavan/heat_map.php";
	private static final String URL_PROMOTIONS = "http://www.drawfeed.example/apps/lorlavan/lorlavan/promotions.php";
	
	/**
	 * Only the value 1 means the payload fields are present. Otherwise each method returns an
	 * empty list, 0 or null.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_INFO = "info";

	private static ServerOperations instance;
	private JSONParser jsonParser;
	private Context context;
	
	/**
	 * The first Context passed is kept for the life of the process; contexts passed on later calls
	 * are ignored.
	 */
	public static ServerOperations getInstance(Context context){
		if(instance == null){
			instance = new ServerOperations(context);
		}
		return instance;
	}
	
	private ServerOperations(Context context){
		this.context = context;
		this.jsonParser = new JSONParser();
	}
	
	/**
	 * Loads the history of a game by Date of the most recent draw to 
	 * the date of the lastHistoryNumber or up to limitHistory
	 * past draws
	 * @param lastHistoryNumber the most recent draw already known, or null to load from the beginning
	 * @param limitHistory the maximum number of draws to load, or 0 for no limit
	 * @return <code>ArrayList<HistoryNumber></code> the list of previous Draws
	 * @throws JSONException If an error parsing JSON occurs
	 * @throws CorruptedDataException If the data is empty.
	 */
	public ArrayList<HistoryNumber> loadHistory(HistoryNumber lastHistoryNumber, int limitHistory) throws JSONException, CorruptedDataException {
		ArrayList<HistoryNumber> lotteryHistory = new ArrayList<HistoryNumber>();
		JSONArray result;
		// With no known draw the lower bound is 0, which formats as the epoch in the device's time
		// zone.
		long dateFrom = lastHistoryNumber == null ? 0 : lastHistoryNumber.getDate();
		// DateFormat.format uses the device's default time zone, so the same millis can give a
		// different string on another device.
		String paramDateFrom = DateFormat.format("yyyy-MM-dd HH:mm:ss", dateFrom).toString();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_DATE_FROM, paramDateFrom));
		// A limit of zero or less sends no limit_draws parameter at all.
		if(limitHistory > 0){
			params.add(new BasicNameValuePair(PARAM_LIMIT_DRAWS, Integer.toString(limitHistory)));
		}

		JSONObject json = jsonParser.makeHttpRequest(URL_INFO, "GET", params);
		int success = json.getInt(TAG_SUCCESS);

		if (success == 1) {
			result = json.getJSONArray(TAG_INFO);
			for (int i = 0; i < result.length(); i++) {
				JSONObject c = result.getJSONObject(i);
				String winningNumbers = c.getString("numbers");
				// A value made only of commas, such as ",,", counts as empty. One such entry
				// aborts the whole load and discards the draws already parsed.
				if(winningNumbers.replaceAll(",", "").length() == 0){
					throw new CorruptedDataException();
				}
				String jackpotWinners = c.getString("jackpot_winners");
				int estimatedJackpot = c.getInt("estimated_jackpot");
				double cashValue = c.getDouble("cash_value");
				int cantWinners = c.getInt("number_of_winners");
				int nonJpPrizesWon = c.getInt("non_jackpot_prizes");
				String match52ml = c.getString("match52ml");
				String match51ml = c.getString("match51ml");
				String strDate = c.getString("date");

				// Only the part before the first space is used, so the time of day is dropped.
				// GregorianCalendar months are zero-based: a month field of 03 becomes index 2.
				// The result is local midnight of that day.
				String[] date = strDate.split(" ")[0].split("-");
				long date2 = new GregorianCalendar(Integer.parseInt(date[0]),
						Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2])).getTimeInMillis();

				HistoryNumber item = new HistoryNumber(context, winningNumbers, 
						jackpotWinners, estimatedJackpot, match52ml, match51ml,
						(float)cashValue, date2, cantWinners, nonJpPrizesWon);
				lotteryHistory.add(item);
			}
		}

		return lotteryHistory;
	}
	
	/**
	 * Loads the full history of a game.
	 * @return <code>ArrayList<HistoryNumber></code> the list of previous Draws
	 * @throws JSONException If an error parsing JSON occurs
	 * @throws CorruptedDataException If the data is empty.
	 */
	public ArrayList<HistoryNumber> loadHistoryRest() throws JSONException, CorruptedDataException {
		// Sends neither date_from nor limit_draws, so the server's own defaults decide which draws
		// come back. Parsing and the empty-numbers rule match loadHistory.
		ArrayList<HistoryNumber> lotteryHistory = new ArrayList<HistoryNumber>();
		JSONArray result;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		JSONObject json = jsonParser.makeHttpRequest(URL_INFO, "GET", params);
		int success = json.getInt(TAG_SUCCESS);

		if (success == 1) {
			result = json.getJSONArray(TAG_INFO);
			for (int i = 0; i < result.length(); i++) {
				JSONObject c = result.getJSONObject(i);
				String winningNumbers = c.getString("numbers");
				if(winningNumbers.replaceAll(",", "").length() == 0){
					throw new CorruptedDataException();
				}
				String jackpotWinners = c.getString("jackpot_winners");
				int estimatedJackpot = c.getInt("estimated_jackpot");
				double cashValue = c.getDouble("cash_value");
				int cantWinners = c.getInt("number_of_winners");
				int nonJpPrizesWon = c.getInt("non_jackpot_prizes");
				String match52ml = c.getString("match52ml");
				String match51ml = c.getString("match51ml");
				String strDate = c.getString("date");

				String[] date = strDate.split(" ")[0].split("-");
				long date2 = new GregorianCalendar(Integer.parseInt(date[0]),
						Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2])).getTimeInMillis();

				HistoryNumber item = new HistoryNumber(context, winningNumbers, 
						jackpotWinners, estimatedJackpot, match52ml, match51ml,
						(float)cashValue, date2, cantWinners, nonJpPrizesWon);
				lotteryHistory.add(item);
			}
		}

		return lotteryHistory;
	}
	
	/**
	 * Gets the last date available for draws in the server
	 * @return <code>long</code> the date of the last draw available in milliseconds, or 0 if none
	 * @throws JSONException If an error parsing JSON occurs
	 */
	public long getLastDateAvailable() throws JSONException{
		// Stays 0 unless the server reports success; the date string is read only in that case.
		long result = 0;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		JSONObject json = jsonParser.makeHttpRequest(URL_UPDATE, "GET", params);
		int success = json.getInt(TAG_SUCCESS);
		
		if(success == 1){
			String strDate = json.getString("date");
			// Same date handling as loadHistory: time of day dropped and month shifted to
			// zero-based.
			String[] date = strDate.split(" ")[0].split("-"); 
			GregorianCalendar cal = new GregorianCalendar(Integer.parseInt(date[0]),
					Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
			result = cal.getTimeInMillis();
		}
		
		return result;
	}
	
	/**
	 * Gets the last draw available for draws in the server
	 * @return <code>HistoryNumber</code> the last draw available, or null if none
	 * @throws CorruptedDataException If the data is empty.
	 * @throws JSONException If an error parsing JSON occurs
	 */
	public HistoryNumber getLastDrawAvailable() throws JSONException, CorruptedDataException{
		// Stays null unless success is 1.
		HistoryNumber result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		JSONObject json = jsonParser.makeHttpRequest(URL_LAST_DRAW, "GET", params);
		int success = json.getInt(TAG_SUCCESS);
		
		if(success == 1){
			// Unlike the list methods, the draw fields sit at the top level of the reply, not
			// inside an "info" array.
			String winningNumbers = json.getString("numbers");
			if(winningNumbers.replaceAll(",", "").length() == 0){
				throw new CorruptedDataException();
			}
			String jackpotWinners = json.getString("jackpot_winners");
			int estimatedJackpot = json.getInt("estimated_jackpot");
			double cashValue = json.getDouble("cash_value");
			int cantWinners = json.getInt("number_of_winners");
			int nonJpPrizesWon = json.getInt("non_jackpot_prizes");
			String match52ml = json.getString("match52ml");
			String match51ml = json.getString("match51ml");
			String strDate = json.getString("date");

			String[] date = strDate.split(" ")[0].split("-");
			GregorianCalendar cal = new GregorianCalendar(Integer.parseInt(date[0]),
					Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
	
			long date2 = cal.getTimeInMillis();

			result = new HistoryNumber(context, winningNumbers, 
					jackpotWinners, estimatedJackpot, match52ml, match51ml,
					(float)cashValue, date2, cantWinners, nonJpPrizesWon);
		}
		
		return result;
	}
	
	/**
	 * Checks for News to be downloaded
	 * @param lastDownloadNews the time of the last news download
	 * @return <code>ArrayList<News></code> the news to be downloaded
	 * @throws JSONException If an error parsing JSON occurs
	 */
	public synchronized ArrayList<News> loadFreshNews(long lastDownloadNews) throws JSONException{
		// Synchronized on the singleton, so this and loadPromotions never run at the same time.
		JSONArray result;
		ArrayList<News> freshNews = new ArrayList<News>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sent as the plain decimal string of the long.
		params.add(new BasicNameValuePair(PARAM_LAST_DOWNLOAD_NEWS, lastDownloadNews + ""));
		
		JSONObject json = jsonParser.makeHttpRequest(URL_FRESH_NEWS, "GET", params);
		int success = json.getInt(TAG_SUCCESS);
		
		if (success == 1) {
			result = json.getJSONArray(TAG_INFO);
			for (int i = 0; i < result.length(); i++) {
				JSONObject c = result.getJSONObject(i);
				long id = c.getLong("_id");
				String title = c.getString("title");
				String description = c.getString("description");
				String strDate = c.getString("date");

				String[] date = strDate.split(" ")[0].split("-");
				GregorianCalendar cal = new GregorianCalendar(Integer.parseInt(date[0]),
						Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
				long date2 = cal.getTimeInMillis();
				
				News news = new News(context, id, title, description, date2);
				news.setCanSave(true);
				freshNews.add(news);
			}
		}
		
		return freshNews;
	}

	/**
	 * Downloads promotions from the server.
	 * @return <code>ArrayList<Promotion></code> A list with the promotions of the Lottery.
	 * @throws JSONException If an error parsing JSON occurs.
	 */
	public synchronized ArrayList<Promotion> loadPromotions() throws JSONException{
		JSONArray result;
		ArrayList<Promotion> promotions = new ArrayList<Promotion>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		JSONObject json = jsonParser.makeHttpRequest(URL_PROMOTIONS, "GET", params);
		int success = json.getInt(TAG_SUCCESS);
		
		if (success == 1) {
			result = json.getJSONArray(TAG_INFO);
			
			for (int i = 0; i < result.length(); i++) {
				JSONObject c = result.getJSONObject(i);
				String name = c.getString("name");
				String short_description = c.getString("short_description");
				String icon_dir = c.getString("icon_dir");
				String link = c.getString("link");
				// Read as an int and widened to long for Promotion.
				long sort_order = c.getInt("sort_order");
				
				Promotion prom = new Promotion(context, name, short_description, icon_dir, link, sort_order); 
				prom.setCanSave(true);
				promotions.add(prom);
			}
		}
		
		return promotions;
	}

}
