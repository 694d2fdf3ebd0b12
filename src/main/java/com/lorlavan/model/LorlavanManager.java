/*
 * Keeps the app's lottery data in one shared object. Favorites and draw history are loaded from
 * SQLite once, at construction, into lists ordered newest first; news and promotions are read from
 * their tables on each request. Draws fetched from the server are handed by callers to
 * addDownloadedDraws, which prepends them to history, while uptoDate and tryUpdatePendingData
 * check or refresh the newest draw against the server. Each history change sends an ACTION_UPDATE
 * broadcast, and one notificationPosted flag, shared by the update and pending-update
 * notifications, is broadcast whenever it changes.
 */
package com.lorlavan.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.util.Log;

import com.lorlavan.MainActivity;
import com.lorlavan.R;
import com.lorlavan.server.ServerOperations;
import com.lorlavan.services.UpdaterService;

import java.util.ArrayList;

import org.json.JSONException;

public class LorlavanManager {

	public static final String TAG = "Lorlavan+";
	/**
	 * Single shared manager created by getInstance; the Context passed on the first call is the
	 * one kept for every later database, broadcast and notification call.
	 */
	private static LorlavanManager instance = null;
	private DBHelper lorlavanDB;
	private Context context;
	/**
	 * In-memory copy of the favorite table, newest first; removeFavoriteItem takes positions in
	 * this list.
	 */
	private ArrayList<FavoriteNumber> favorites;
	/**
	 * In-memory copy of the draw table, newest first, so index 0 is always treated as the latest
	 * draw by getCurrentInfo, getMaxLocalDate and isCurrentDrawPending.
	 */
	private ArrayList<HistoryNumber> history;
	/**
	 * Set by uptoDate and set to true by fetchDataFromServer; starts true until a server check
	 * says otherwise.
	 */
	private boolean upToDate;
	private final String SORT_ORDER_DESC = " DESC";
	// The news of one date range: getNews pages them and getNewsTotal counts them.
	private final String NEWS_IN_DATE_RANGE = "news.date >= ? AND news.date <= ?";
	public static final int NOTIFICATION_UPDATE_ID = 1;
	public static final int NOTIFICATION_UPDATE_PENDING_ID = 2;
	public static final String PARAM_LAST_DATE = "last_date_local";
	/**
	 * One flag for both notifications, so while either is shown the other is not posted.
	 */
	private boolean notificationPosted;
	public static final String ACTION_NOTIFICATION_CANCELED = "action_notif_posted";
	public static final String ACTION_UPDATE = "update UI";
	public static final String PARAM_NOTIFICATION = "param_notification";

	public static LorlavanManager getInstance(Context context) {
		if (instance == null) {
			instance = new LorlavanManager(context);
		}

		return instance;
	}

	// Constructor de LorlavanManager
	private LorlavanManager(Context context) {
		this.context = context;
		this.lorlavanDB = new DBHelper(context);
		this.favorites = loadFavorites();
		this.history = loadHistory();
		this.upToDate = true;
		this.notificationPosted = false;
	}

	public boolean isNotificationPosted() {
		return notificationPosted;
	}

	/**
	 * Broadcasts only on a real change, so setting the same value twice sends nothing.
	 */
	public void setNotificationPosted(boolean notificationPosted) {
		if(this.notificationPosted != notificationPosted){
			this.notificationPosted = notificationPosted;
			broadcastNotificationStatusChange();
		}
	}

	// Remove all Favorites from DB
	public void removeFavorites() {
		SQLiteDatabase db = lorlavanDB.getWritableDatabase();
		db.delete("favorite", null, null);
		db.close();

		// Replaces the cached list with an empty one so it matches the now empty table.
		this.favorites = new ArrayList<FavoriteNumber>();
	}

	// Remove item from Favorites DB
	public void removeFavoriteItem(int pos) {
		// The position is read before the database is touched, so an invalid pos throws here and
		// leaves the row and the list unchanged.
		long id = favorites.get(pos).getId();
		SQLiteDatabase db = lorlavanDB.getWritableDatabase();
		String WHERE = BaseColumns._ID + " = " + id;
		db.delete("favorite", WHERE, null);
		db.close();

		// The row is deleted first and the list entry after, keeping both in step when the delete
		// succeeds.
		favorites.remove(pos);
	}

	// Save new Favorite
	public boolean saveFvorite(FavoriteNumber fav) throws Exception {
		boolean result = false;
		SQLiteDatabase db = lorlavanDB.getWritableDatabase();
		// Verifica que el numero no haya sido ya grabado
		String[] FROM = { "numbers" };
		// A duplicate is found by comparing the stored numbers string, so the same numbers in the
		// same order match (getStrNumbers of 3,7,12 gives "3,7,12,").
		String WHERE = DBHelper.COMMON_NUMBERS + " = '"
				+ fav.getStrNumbers() + "'";

		Cursor c = db.query("favorite", FROM, WHERE, null, null,
				null, null);

		// No matching row means the numbers are new; a duplicate leaves result false and nothing
		// is saved.
		if (!c.moveToFirst()) {
			// No existe, procede a grabarlo en al DB
			fav.save();

			// Lo agrega al principio de la lista de favoritos, la más reciente
			this.favorites.add(0, fav);
			result = true;
		}
		c.close();

		return result;
	}

	/**
	 * Carga los números favoritos guardados en la DB
	 */
	private ArrayList<FavoriteNumber> loadFavorites() {
		ArrayList<FavoriteNumber> result = new ArrayList<FavoriteNumber>();

		String sortOrder = DBHelper.COMMON_DATE + SORT_ORDER_DESC;

		SQLiteDatabase db = lorlavanDB.getWritableDatabase();
		String[] FROM = { "_id",
				"numbers",
				"type",
				"date", };

		// Rows come back newest first because of the date DESC order, which loadFavorites relies
		// on to fill the list in display order.
		Cursor cursor = db.query("favorite", FROM, null, null, null,
				null, sortOrder);

		while (cursor.moveToNext()) {
			// Column indexes follow the order of FROM: _id, numbers, type, date.
			long id = cursor.getLong(0);
			String numbers = cursor.getString(1);
			int type = cursor.getInt(2);
			long date = cursor.getLong(3);

			FavoriteNumber item = new FavoriteNumber(context, id, numbers,
					type, date);
			result.add(item);
		}
		cursor.close();

		return result;
	}

	/**
	 * Carga el historico de números salidos
	 */
	private ArrayList<HistoryNumber> loadHistory() {
		ArrayList<HistoryNumber> result = new ArrayList<HistoryNumber>();

		String sortOrder = DBHelper.COMMON_DATE + SORT_ORDER_DESC;

		SQLiteDatabase db = lorlavanDB.getWritableDatabase();
		String[] FROM = { "numbers",
				"date",
				"estimated_jackpot",
				"cash_value",
				"number_of_winners",
				"jackpot_winners",
				"match52ml",
				"match51ml",
				"non_jackpot_prizes",
				"_id", };
		// Newest draw first, which makes index 0 of history the latest draw.
		Cursor cursor = db.query("draw", FROM, null, null, null,
				null, sortOrder);

		while (cursor.moveToNext()) {
			// Each index matches the position of its column in FROM; _id is last, at index 9.
			String numbers = cursor.getString(0);
			long date = cursor.getLong(1);
			int estJackpot = cursor.getInt(2);
			float cashValue = cursor.getFloat(3);
			int cantWinners = cursor.getInt(4);
			String jackpotWinners = cursor.getString(5);
			String match52 = cursor.getString(6);
			String mtch51 = cursor.getString(7);
			int nonJpPriesWon = cursor.getInt(8);
			long id = cursor.getLong(9);

			HistoryNumber hn = new HistoryNumber(id, context, numbers,
					jackpotWinners, estJackpot, match52, mtch51, cashValue,
					date, cantWinners, nonJpPriesWon);

			result.add(hn);
		}
		cursor.close();
		return result;
	}

	/**
	 * Devuelve todos los números favoritos salvados
	 */
	public ArrayList<FavoriteNumber> getFavorites() {
		// Returns the live list, so changes made through this manager show up in it.
		return favorites;
	}

	/**
	 * Devuelve un subconjunto del histórico cuya fecha de salida este
	 * entre las fechas especificadas.
	 * 
	 * @param from
	 *            Fecha mínima en milisegundos
	 * @param to
	 *            Fecha máxima en milisegundos
	 * @return
	 */
	public ArrayList<HistoryNumber> getHistory(long from, long to) {
		// Filters the cached list, not the database; both bounds are inclusive and the
		// newest-first order is kept.
		ArrayList<HistoryNumber> result = new ArrayList<HistoryNumber>();
		for (HistoryNumber hn : history) {
			if (hn.getDate() >= from && hn.getDate() <= to) {
				result.add(hn);
			}
		}
		return result;
	}

	/**
	 * Devuelve todos los Números que han salido hasta el momento
	 */
	public ArrayList<HistoryNumber> getHistory() {
		return history;
	}

	/**
	 * Devuelve el número más reciente que ha salido
	 */
	public HistoryNumber getCurrentInfo() {
		// Null when no draws are stored, which fetchDataFromServer passes on to the server call.
		return this.history.size() > 0 ? history.get(0) : null;
	}

	// News

	public ArrayList<News> getNews(long from, long amount, long dateFrom,
			long dateTo) {
		ArrayList<News> result = new ArrayList<News>();

		SQLiteDatabase db = lorlavanDB.getWritableDatabase();
		String[] COLUMNS = { "_id",
				"title", "description",
				"date", };

		// Bound to the two placeholders of NEWS_IN_DATE_RANGE as strings, in from-then-to order.
		String[] WHERE_ARGS = { dateFrom + "", dateTo + "" };

		// SQLite reads "offset,count": from 20 and amount 10 give the 21st to 30th newest news in
		// the range.
		String LIMIT = from + "," + amount;

		Cursor cursor = db.query("news", COLUMNS,
				NEWS_IN_DATE_RANGE, WHERE_ARGS,
				null, null, DBHelper.NEWS_DATE + " " + SORT_ORDER_DESC,
				LIMIT);

		while (cursor.moveToNext()) {
			News news = new News(context, cursor.getLong(0),
					cursor.getString(1), cursor.getString(2), cursor.getLong(3));
			// Rows read from the database are marked unsavable so passing them to saveFreshNews
			// does not insert them again.
			news.setCanSave(false);
			result.add(news);
		}
		cursor.close();

		return result;
	}

	public long getNewsTotal(long dateFrom, long dateTo) {
		SQLiteDatabase db = lorlavanDB.getWritableDatabase();

		String[] WHERE_ARGS = { dateFrom + "", dateTo + "" };

		Cursor cursor = db
				.query("news",
						new String[] { "Count(_id)" }, NEWS_IN_DATE_RANGE, WHERE_ARGS, null, null, null, null);

		// A COUNT query always returns one row, so this move succeeds and an empty range gives 0.
		cursor.moveToNext();
		long total = cursor.getLong(0);
		cursor.close();
		return total;
	}

	/**
	 * Highest news _id stored locally; the aggregate returns a single row even when the table is
	 * empty.
	 */
	public synchronized long getLastDownloadNews() {
		SQLiteDatabase db = lorlavanDB.getWritableDatabase();
		Cursor cursor = db.query("news", new String[] { "Max(_id)" }, null, null, null, null,
				null, null);

		cursor.moveToNext();
		long lastId = cursor.getLong(0);
		cursor.close();
		return lastId;
	}

	/**
	 * Only news flagged as savable are written; items built by getNews have that flag off.
	 */
	public synchronized void saveFreshNews(ArrayList<News> freshNews) {
		for (int i = 0; i < freshNews.size(); i++) {
			if (freshNews.get(i).isCanSave()) {
				freshNews.get(i).save();
			}
		}
	}

	// Promotions
	public ArrayList<Promotion> getPromotions(long from, long amount) {
		ArrayList<Promotion> result = new ArrayList<Promotion>();

		SQLiteDatabase db = lorlavanDB.getWritableDatabase();
		String[] COLUMNS = { "name",
				"short_description",
				"icon_dir",
				"link",
				"sort_order", };

		// Same "offset,count" paging as getNews, over promotions sorted by sort_order descending.
		String LIMIT = from + "," + amount;

		Cursor cursor = db.query(
				"promotion",
				COLUMNS,
				null,
				null,
				null,
				null,
				DBHelper.PROMOTION_SORT_ORDER + " " + SORT_ORDER_DESC,
				LIMIT);

		while (cursor.moveToNext()) {
			Promotion prom = new Promotion(context, cursor.getString(0),
					cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getLong(4));
			// Marked unsavable so these database rows are not inserted again by savePromotions.
			prom.setCanSave(false);
			result.add(prom);
		}
		cursor.close();

		return result;
	}

	public long getPromotionsTotal() {
		SQLiteDatabase db = lorlavanDB.getWritableDatabase();

		Cursor cursor = db.query("promotion", new String[] { "Count(_id)" }, null, null, null,
				null, null, null);

		cursor.moveToNext();
		long total = cursor.getLong(0);
		cursor.close();
		return total;
	}

	/**
	 * Collects the icon_dir of every promotion row in table order, with no paging.
	 */
	public ArrayList<String> getPromotionsIcons() {
		ArrayList<String> result = new ArrayList<String>();

		SQLiteDatabase db = lorlavanDB.getWritableDatabase();

		Cursor cursor = db.query("promotion",
				new String[] { "icon_dir" }, null,
				null, null, null, null);

		while (cursor.moveToNext()) {
			result.add(cursor.getString(0));
		}
		cursor.close();

		return result;
	}

	public synchronized void savePromotions(ArrayList<Promotion> promotions) {
		SQLiteDatabase db = lorlavanDB.getWritableDatabase();
		// The table is emptied first, so after this call it holds only the promotions saved below.
		db.delete("promotion", null, null);
		
		for (int i = 0; i < promotions.size(); i++) {
			// A Promotion's canSave starts false, so only items set with setCanSave(true) are
			// inserted; the rest are dropped by the delete above.
			if (promotions.get(i).isCanSave()) {
				promotions.get(i).save();
			}
		}
	}

	// Server
	/**
	 * Parses data from the server and returns the Number History
	 * 
	 * @param limit
	 *            Cantidad de resultados a obtener
	 */
	public synchronized ArrayList<HistoryNumber> fetchDataFromServer(int limit)
			throws Exception {
		// The newest local draw (or null when history is empty) is passed along with the limit;
		// the result is not added to history here, addDownloadedDraws does that.
		ArrayList<HistoryNumber> data = ServerOperations.getInstance(context)
				.loadHistory(this.getCurrentInfo(), limit);

		Log.v(TAG, "Fetched " + data.size() + " draws from server");

		// A successful fetch marks the data current; an exception from the server call leaves the
		// flag unchanged.
		this.upToDate = true;
		return data;
	}

	public synchronized ArrayList<HistoryNumber> fetchDataFromServerRest()
			throws Exception {
		// Unlike fetchDataFromServer, this passes no local draw and leaves upToDate unchanged.
		ArrayList<HistoryNumber> data = ServerOperations.getInstance(context)
				.loadHistoryRest();

		Log.v(TAG, "Fetched " + data.size() + " draws from server");

		return data;
	}

	/**
	 * Expects draws newest first, as history is; with an empty history the given list itself
	 * becomes history.
	 */
	public synchronized void addDownloadedDraws(ArrayList<HistoryNumber> draws) {
		if (this.history.size() == 0) {
			this.history = draws;
		} else {
			// Walking backwards and inserting at 0 keeps the order: draws [D3, D2] onto [D1] gives
			// [D2, D1], then [D3, D2, D1].
			for (int i = draws.size() - 1; i >= 0; i--) {
				this.history.add(0, draws.get(i));
			}
		}
		this.broadcastUpdateIntent();
		// New draws end the wait that the ongoing update notification shows, so it is removed and
		// the flag reset.
		this.cancelUpdateNotification(NOTIFICATION_UPDATE_ID);
	}

	private void broadcastUpdateIntent() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_UPDATE);
		context.sendBroadcast(broadcastIntent);
	}

	public boolean isUpToDate() {
		return this.upToDate;
	}

	// Return the latest date in the local table
	private long getMaxLocalDate() {
		// 0 for an empty history, the same value that stands for "no remote date" in uptoDate.
		return this.history.size() > 0 ? this.history.get(0).getDate() : 0;
	}

	// Verifies if the local table is up to date comparing the max local date
	// with the max date available in the server.
	public synchronized boolean uptoDate() throws JSONException {
		long lastDateAvaiable = ServerOperations.getInstance(this.context)
				.getLastDateAvailable();

		Log.d(TAG, "Remote date: " + DateFormat.format("MMM dd, yyyy", lastDateAvaiable));

		/*
		 * If no remote date is available (0), the local version is assumed to
		 * be up to date.
		 */
		long local = this.getMaxLocalDate();
		Log.d(TAG, "Local date: " + DateFormat.format("MMM dd, yyyy", local));

		// Remote 0 gives true; with an empty history any remote date gives false; otherwise only
		// an exact match of the newest local date and the remote date counts as current.
		if (lastDateAvaiable != 0) {
			if (this.history.size() > 0) {
				if (local != lastDateAvaiable) {
					this.upToDate = false;
				} else {
					this.upToDate = true;
				}
			} else {
				this.upToDate = false;
			}
		} else {
			this.upToDate = true;
		}

		return this.upToDate;
	}

	private boolean isCurrentDrawPending() {
		boolean result;
		if (this.history.size() > 0) {
			// A newest draw with an estimated jackpot of 0 counts as pending, meaning its details
			// are still to be filled in from the server.
			result = this.history.get(0).getEstimatedJackpot() == 0 ? true
					: false;
		} else {
			result = false;
		}
		return result;
	}

	public synchronized void tryUpdatePendingData() throws Exception {
		HistoryNumber result = null;

		// Nothing is fetched unless the newest local draw is pending; an empty history never is.
		if (this.isCurrentDrawPending()) {
			try {
				Log.d(TAG, "Checking for pending update data");
				HistoryNumber lastAvailable = ServerOperations.getInstance(
						context).getLastDrawAvailable();
				// Only a server draw that is no longer pending replaces the local one; a
				// still-pending draw leaves result null.
				if (!lastAvailable.isPending()) {
					result = lastAvailable;
					// Assign te id and avoid a new record to be created in
					// local DB
					result.setId(this.getCurrentInfo().getId());
				}
			} catch (Exception e) {
				result = null;
			}
		}

		if (result != null) {
			// Written to the database before the cached head is swapped, so the list changes only
			// after the save returns.
			result.save();
			this.displayPendingUpdateNotification();
			// The head of history is replaced in place, keeping its newest-first position.
			history.remove(0);
			history.add(0, result);
			this.broadcastUpdateIntent();
			Log.d(TAG, "Updated pending data");
		} else {
			Log.d(TAG, "No pending updates");
		}
	}

	public void startService() {
		// Prepara el servicio UpdaterService para ser lanzado
		Intent iService = new Intent(context, UpdaterService.class);
		// Lanza UpdaterService
		this.context.startService(iService);
	}

	public void displayUpdateNotification() {
		// Skipped while either notification is shown, because both share notificationPosted.
		if (!notificationPosted) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra(MainActivity.PARAM_SECTION, MainActivity.SECTION_HOME_UPDATE);
			PendingIntent p = PendingIntent.getActivity(context,
					NOTIFICATION_UPDATE_ID, intent,
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Dibuja la notificacion de actualizacion
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ic_launcher_v3);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentTitle(context
					.getString(R.string.txt_notif_title));
			builder.setContentText(context.getString(R.string.txt_notif_text));
			builder.setTicker(context.getString(R.string.txt_notif_title));
			builder.setSmallIcon(R.drawable.ic_notif_download);
			builder.setLargeIcon(bitmap);
			// Ongoing so the user cannot swipe it away; addDownloadedDraws cancels it by id.
			builder.setOngoing(true);
			builder.setContentIntent(p);
			builder.setDefaults(Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_LIGHTS);
			Notification notification = builder.build();

			NotificationManager nm = (NotificationManager) this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFICATION_UPDATE_ID, notification);

			// Sets the flag and, since it changes from false, broadcasts the new status.
			this.setNotificationPosted(true);
		}
	}

	public void displayPendingUpdateNotification() {
		// Shares the flag with the update notification; the flag is reset only through
		// cancelUpdateNotification.
		if (!notificationPosted) {
			Intent intent = new Intent(context, MainActivity.class);
			PendingIntent p = PendingIntent.getActivity(context,
					NOTIFICATION_UPDATE_PENDING_ID, intent,
					Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// Dibuja la notificacion de actualizacion
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ic_launcher_v3);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentTitle(context
					.getString(R.string.txt_notif_pending_title));
			builder.setContentText(context
					.getString(R.string.txt_notif_pending_text));
			builder.setTicker(context
					.getString(R.string.txt_notif_pending_title));
			builder.setSmallIcon(R.drawable.ic_pending_update);
			builder.setLargeIcon(bitmap);
			// Unlike the update notification, this one closes itself when tapped.
			builder.setAutoCancel(true);
			builder.setContentIntent(p);
			builder.setDefaults(Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_LIGHTS);
			Notification notification = builder.build();

			NotificationManager nm = (NotificationManager) this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFICATION_UPDATE_PENDING_ID, notification);
			this.setNotificationPosted(true);
		}
	}

	/**
	 * Cancels the Notification with the provided id and Broadcast a
	 * ACTION_NOTIFICATION_CANCELED Action
	 * 
	 * @param id
	 *            Id of the Notification to be cancelled
	 */
	private void cancelUpdateNotification(int id) {
		NotificationManager nm = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);

		// setNotificationPosted broadcasts only on a change; the explicit broadcast below sends
		// the status even when the flag was already false.
		this.setNotificationPosted(false);
		this.broadcastNotificationStatusChange();
	}

	public void broadcastNotificationStatusChange() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_NOTIFICATION_CANCELED);
		// Receivers read the current flag from PARAM_NOTIFICATION to know whether an update
		// notification is shown.
		broadcastIntent.putExtra(PARAM_NOTIFICATION, this.notificationPosted);
		context.sendBroadcast(broadcastIntent);
	}
}
