/*
 * Routes JPush notifications for this app to its ride, order and audit screens, and forwards tag,
 * alias and mobile-number operation results. When a notification arrives, routeNotification reads
 * the "dotype" and "channel" fields from its JSON extras and compares the class name of the top
 * activity with the screen for that channel. If that screen is already on top it gets an action
 * broadcast, otherwise it is started; many channels also play a raw sound first. When a
 * notification is opened, routeOpenedNotification starts the matching screen unless it is already
 * on top, and falls back to MainActivity for channels it does not list. The only shared state is
 * the MediaPlayer field, which carries a sound from one arrival to the next so it can be released.
 */
package com.cyrevik.app.jpush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSON;
import com.cyrevik.app.R;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.carpool.cdd.CddDetailActivity;
import com.cyrevik.app.carpool.cdd.CddRefuseActivity;
import com.cyrevik.app.carpool.cdd.UserCallCddActivity;
import com.cyrevik.app.carpool.comeon.ApplyCar;
import com.cyrevik.app.carpool.cvu.CvuDetailActivty;
import com.cyrevik.app.carpool.cvu.CvuRefuseActivity;
import com.cyrevik.app.carpool.cvu.TravelCvuDetailActivity;
import com.cyrevik.app.carpool.cvu.UserCallSpecialActivity;
import com.cyrevik.app.carpool.dialogactivity.DriverOrderTalkActivity;
import com.cyrevik.app.carpool.dialogactivity.FreeRefuseActivity;
import com.cyrevik.app.carpool.dialogactivity.VehcleOrderTalkActicity;
import com.cyrevik.app.carpool.driver.DriverOrderActivity;
import com.cyrevik.app.carpool.edc.CallFreeActivity;
import com.cyrevik.app.carpool.freecar.FreeOrderActivity;
import com.cyrevik.app.carpool.freecar.FreeOrderCancelActivity;
import com.cyrevik.app.carpool.freecar.TravelDetailActivity;
import com.cyrevik.app.carpool.vehicle.VehicleOrderActivity;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.agent.AgentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PushMessageReceiver extends JPushMessageReceiver {
	private static final String TAG = "PushMessageReceiver";

	/**
	 * Holds the player made by the latest sound-playing branch of routeNotification. Each call
	 * releases and clears whatever is left here before routing. So after routing the field is
	 * non-null only if this call made a new player, and only that player gets the completion
	 * listener at the end of the method.
	 */
	MediaPlayer notificationPlayer;

	/**
	 * Called once for each arriving notification. Its result is a side effect: a sendBroadcast to
	 * an open screen or a startActivity for a new one, chosen by channel and by the class name of
	 * the top activity. Notifications that are not "cabs", have unparseable extras, or use an
	 * unlisted channel do nothing beyond the player cleanup. The checks run in this order: top
	 * activity lookup, player release, optional splash wait, JSON parse, channel dispatch,
	 * completion listener.
	 */
	private void routeNotification(Context context, NotificationMessage message) {

		// The raw extras JSON string is passed on unchanged as the "extras" extra in most
		// branches, so the receiving screens parse the same payload again.
		String extrasStrings = message.notificationExtras;
		// Turned into a string extra below by concatenation, so id 42 is sent as "42" under the
		// key "notifactionId", spelled as the receiving screens read it.
		int notificationid = message.notificationId;
		// The class name of the top activity decides between broadcasting to an open screen and
		// starting a new one. getRunningTasks(1) returns at most one task; an empty list leaves
		// the name empty.
		ActivityManager SpringMonitoredActivity = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> MonitoredActivity = SpringMonitoredActivity
				.getRunningTasks(1);
		String topActivityName = MonitoredActivity.isEmpty() ? ""
				: MonitoredActivity.get(0).topActivity.getClassName();
		// A failure while releasing is only printed. The field is cleared only when release
		// returns normally, so a throwing release leaves the old reference in place.
		if (notificationPlayer != null) {
			try {
				notificationPlayer.release();
				notificationPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// When the splash screen is on top, the calling thread blocks for 5000 ms before routing.
		// topActivityName was read before the wait, so the routing below still compares against
		// the splash class name. An interrupt prints the trace and routing goes on at once.
		if ("com.cyrevik.app.activity.SplashActivity"
				.equals(topActivityName)) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Extras that JPushHelper reports as empty skip all routing, and then only the listener
		// step at the end runs, with a null player.
		if (!JPushHelper.isEmpty(extrasStrings)) {
			try {
				// A string that is not a JSON object throws JSONException, which is caught at the
				// end, so nothing is routed. "{}" parses but has length 0 and is skipped.
				JSONObject alljson = new JSONObject(extrasStrings);
				if (alljson != null && alljson.length() > 0) {
					JSONObject json = new JSONObject(extrasStrings);
					// getString throws JSONException when "dotype" is missing or null, and that
					// ends routing through the same catch. Any dotype other than "cabs" routes
					// nothing on arrival.
					if ("cabs".equals(json.getString("dotype"))) {
						// A missing "channel" also throws JSONException. After this the if/else
						// chain matches the channel exactly and case-sensitively, so at most one
						// branch runs and unknown channels fall through without action.
						String channel = json.getString("channel");
						// The five audit channels share one target. With ApplyCar on top, the
						// audits action is broadcast carrying just the notification id. Otherwise
						// ApplyCar is started with the same id.
						if (channel.equals("Carpool-Audits")
								|| channel.equals("Taxi-Audits")
								|| channel.equals("Driver-Audits")
								|| channel.equals("Coach-Audits")
								|| channel.equals("Goodsvan-Audits") ) 
						{
							if ("com.cyrevik.app.carpool.comeon.ApplyCar"
									.equals(topActivityName)) {
								Intent intent = new Intent(
										"com.cyrevik.app.AuditsMESSAGERECEIVED_ACTION");
								intent.putExtra("notifactionId", ""
										+ notificationid);
								context.sendBroadcast(intent);
							} else {
								Intent intent1 = new Intent(context,
										ApplyCar.class);
								// Starting an activity from a non-Activity Context needs
								// FLAG_ACTIVITY_NEW_TASK, or Android throws when startActivity is
								// called. Every start in this class sets it for that reason.
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent1.putExtra("notifactionId", ""
										+ notificationid);
								context.startActivity(intent1);

							}
						}
						else if(channel.equals("Cvu-Match-Success")){
							
							// This is the sound pattern used by many branches: create a player
							// from a raw resource, call prepare, and start. Any exception from
							// prepare is printed and start is still called. The player stays in
							// the field so the completion listener at the end can be attached to
							// it.
							notificationPlayer = MediaPlayer.create(context,R.raw.user);
						    try {
							notificationPlayer.prepare();
						      } catch (IllegalStateException e) {
							e.printStackTrace();
						      } 
						    catch (Exception e) {
							e.printStackTrace();
						      }
                           notificationPlayer.start();
							// If the matching call screen is on top, it receives the call action
							// with "cate", "channel", extras and id. Otherwise a new one is
							// started with the same four extras.
							if ("com.cyrevik.app.carpool.cvu.UserCallSpecialActivity"
									.equals(topActivityName)) {
								Intent intent = new Intent(
										"com.cyrevik.app.CALLMESSAGERECEIVED_ACTION");
								intent.putExtra("cate", "cvu");
								intent.putExtra("channel", channel);
								intent.putExtra("extras", extrasStrings);
								intent.putExtra("notifactionId", ""
										+ notificationid);
								context.sendBroadcast(intent);
							} else {
								Intent intent1 = new Intent(context,
										UserCallSpecialActivity.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent1.putExtra("cate", "cvu");
								intent1.putExtra("channel", channel);
								intent1.putExtra("extras", extrasStrings);
								intent1.putExtra("notifactionId", ""
										+ notificationid);
								context.startActivity(intent1);

							}

						}else if(channel.equals("Cvu-Push-Queue")){
							if ("com.cyrevik.app.carpool.cvu.UserCallSpecialActivity"
									.equals(topActivityName)) {
								Intent intent = new Intent(
										"com.cyrevik.app.CALLMESSAGERECEIVED_ACTION");
								intent.putExtra("cate", "cvu");
								intent.putExtra("channel", channel);
								intent.putExtra("extras", extrasStrings);
								intent.putExtra("notifactionId", ""
										+ notificationid);
								context.sendBroadcast(intent);
							} 
							
						}else if (channel.equals("Cvu-Refuse")) {
							Intent intent1 = new Intent(context,
									CvuRefuseActivity.class);
							intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent1.putExtra("cate", "cvu");
							intent1.putExtra("channel", channel);
							intent1.putExtra("extras", extrasStrings);
							intent1.putExtra("notifactionId", ""
									+ notificationid);
							context.startActivity(intent1);
						}else if(channel.equals("Cvu-Pay")){
							if ("com.cyrevik.app.carpool.cvu.TravelCvuDetailActivity"
									.equals(topActivityName)) {
								Intent intent = new Intent("com.cyrevik.app.CVUPAYMESSAGERECEIVED_ACTION");
								intent.putExtra("channel", channel);
								intent.putExtra("extras", extrasStrings);
								intent.putExtra("typeback", "1");
								intent.putExtra("notifactionId", "" + notificationid);
								context.sendBroadcast(intent);
							} else {
								try{
									// Here the id is read from a top-level "info_id" field with
									// fastjson. Any parse or lookup failure is caught by the
									// generic catch below and only printed, so no screen starts.
									com.alibaba.fastjson.JSONObject mjson = JSON
											.parseObject(extrasStrings);
									if (channel.equals("Cvu-Pay")) {
										String id = mjson.getString("info_id");
										Intent intent1 = new Intent(context,
												TravelCvuDetailActivity.class);
										intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent1.putExtra("id", id);
										intent1.putExtra("notifactionId", "" + notificationid);
										intent1.putExtra("typeback", "1");
										context.startActivity(intent1);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}


						}else if (channel.equals("Txi-Match-Success")) {
							notificationPlayer = MediaPlayer.create(context,R.raw.user);
						    try {
							notificationPlayer.prepare();
						      } catch (IllegalStateException e) {
							e.printStackTrace();
						      } 
						    catch (Exception e) {
							e.printStackTrace();
						      }
                           notificationPlayer.start();
							if ("com.cyrevik.app.carpool.cvu.UserCallSpecialActivity"
									.equals(topActivityName)) {
								Intent intent = new Intent(
										"com.cyrevik.app.CALLMESSAGERECEIVED_ACTION");
								intent.putExtra("cate", "txi");
								intent.putExtra("channel", channel);
								intent.putExtra("extras", extrasStrings);
								intent.putExtra("notifactionId", ""
										+ notificationid);
								context.sendBroadcast(intent);
							} else {
								Intent intent1 = new Intent(context,
										UserCallSpecialActivity.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent1.putExtra("cate", "txi");
								intent1.putExtra("channel", channel);
								intent1.putExtra("extras", extrasStrings);
								intent1.putExtra("notifactionId", ""
										+ notificationid);
								context.startActivity(intent1);

							}

						}else if(channel.equals("Txi-Push-Queue")){
							if ("com.cyrevik.app.carpool.cvu.UserCallSpecialActivity"
									.equals(topActivityName)) {
								Intent intent = new Intent(
										"com.cyrevik.app.CALLMESSAGERECEIVED_ACTION");
								intent.putExtra("cate", "txi");
								intent.putExtra("channel", channel);
								intent.putExtra("extras", extrasStrings);
								intent.putExtra("notifactionId", ""
										+ notificationid);
								context.sendBroadcast(intent);
							} 
						}else if (channel.equals("Txi-Accept")) {
							notificationPlayer = MediaPlayer.create(context,R.raw.user);
						    try {
							notificationPlayer.prepare();
						      } catch (IllegalStateException e) {
							e.printStackTrace();
						      } 
						    catch (Exception e) {
							e.printStackTrace();
						      }
                           notificationPlayer.start();
							
							if ("com.cyrevik.app.carpool.cvu.UserCallSpecialActivity"
									.equals(topActivityName)) {
								Intent intent = new Intent(
										"com.cyrevik.app.CALLMESSAGERECEIVED_ACTION");
								intent.putExtra("cate", "txi");
								intent.putExtra("channel", channel);
								intent.putExtra("extras", extrasStrings);
								intent.putExtra("notifactionId", ""
										+ notificationid);
								context.sendBroadcast(intent);
							} else {
								Intent intent1 = new Intent(context,
										UserCallSpecialActivity.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent1.putExtra("cate", "txi");
								intent1.putExtra("channel", channel);
								intent1.putExtra("extras", extrasStrings);
								intent1.putExtra("type", "1");
								intent1.putExtra("notifactionId", ""
										+ notificationid);
								context.startActivity(intent1);

							}

						} 
						else if (channel.equals("Cvu-Accept")) {
							notificationPlayer = MediaPlayer.create(context,R.raw.user);
						    try {
							notificationPlayer.prepare();
						      } catch (IllegalStateException e) {
							e.printStackTrace();
						      } 
						    catch (Exception e) {
							e.printStackTrace();
						      }
                           notificationPlayer.start();
							if ("com.cyrevik.app.carpool.cvu.UserCallSpecialActivity"
									.equals(topActivityName)) {
								Intent intent = new Intent(
										"com.cyrevik.app.CALLMESSAGERECEIVED_ACTION");
								intent.putExtra("cate", "cvu");
								intent.putExtra("channel", channel);
								intent.putExtra("extras", extrasStrings);
								intent.putExtra("notifactionId", ""
										+ notificationid);
								context.sendBroadcast(intent);
							} else {
								Intent intent1 = new Intent(context,
										UserCallSpecialActivity.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent1.putExtra("cate", "cvu");
								intent1.putExtra("channel", channel);
								intent1.putExtra("extras", extrasStrings);
								intent1.putExtra("type", "1");
								intent1.putExtra("notifactionId", ""
										+ notificationid);
								context.startActivity(intent1);

							}

						} else if (channel.equals("Txi-Refuse")) {
							Intent intent1 = new Intent(context,
									CvuRefuseActivity.class);
							intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent1.putExtra("cate", "txi");
							intent1.putExtra("channel", channel);
							intent1.putExtra("extras", extrasStrings);
							intent1.putExtra("notifactionId", ""
									+ notificationid);
							context.startActivity(intent1);
						}else if (channel.equals("Txi-Start")) {

							// The id comes from a nested object. For extras
							// {"information":{"id":"7"}} the detail screen receives id "7", "cate"
							// "txi" and "typeback" "1". Nothing checks the top activity, so the
							// detail screen is started each time, with no sound.
							com.alibaba.fastjson.JSONObject mjson = JSON
									.parseObject(extrasStrings);
							com.alibaba.fastjson.JSONObject mjson2 = mjson
									.getJSONObject("information");
							String id = mjson2.getString("id");

							Intent intent1 = new Intent(context,
										CvuDetailActivty.class);
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent1.putExtra("id", id);
									intent1.putExtra("cate", "txi");
									intent1.putExtra("typeback", "1");
									intent1.putExtra("notifactionId", ""
										+ notificationid);
									context.startActivity(intent1);

						
								}
						else if (channel.equals("Cdd-Match-Success")) {
							notificationPlayer = MediaPlayer.create(context,R.raw.user);
						    try {
							notificationPlayer.prepare();
						      } catch (IllegalStateException e) {
							e.printStackTrace();
						      } 
						    catch (Exception e) {
							e.printStackTrace();
						      }
                           notificationPlayer.start();

							if ("com.cyrevik.app.carpool.cdd.UserCallCddActivity"
									.equals(topActivityName)) {
								Intent intent = new Intent(
										"com.cyrevik.app.CALLCDDMESSAGERECEIVED_ACTION");
								intent.putExtra("channel", channel);
								intent.putExtra("extras", extrasStrings);
								intent.putExtra("notifactionId", ""
										+ notificationid);
								context.sendBroadcast(intent);
							} else {
								Intent intent1 = new Intent(context,
										UserCallCddActivity.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent1.putExtra("channel", channel);
								intent1.putExtra("extras", extrasStrings);
								intent1.putExtra("notifactionId", ""
										+ notificationid);
								context.startActivity(intent1);

							}

						} else if (channel.equals("Cdd-Accept")) {
							notificationPlayer = MediaPlayer.create(context,R.raw.user);
						    try {
							notificationPlayer.prepare();
						      } catch (IllegalStateException e) {
							e.printStackTrace();
						      } 
						    catch (Exception e) {
							e.printStackTrace();
						      }
                           notificationPlayer.start();
							
							if ("com.cyrevik.app.carpool.cdd.UserCallCddActivity"
									.equals(topActivityName)) {
								Intent intent = new Intent(
										"com.cyrevik.app.CALLCDDMESSAGERECEIVED_ACTION");

								intent.putExtra("channel", channel);
								intent.putExtra("extras", extrasStrings);
								intent.putExtra("notifactionId", ""
										+ notificationid);
								context.sendBroadcast(intent);
							} else {
								Intent intent1 = new Intent(context,
										UserCallCddActivity.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent1.putExtra("channel", channel);
								intent1.putExtra("extras", extrasStrings);
								intent1.putExtra("notifactionId", ""
										+ notificationid);
								context.startActivity(intent1);

							}

						}
						else if(channel.equals("Cdd-Push-Queue")){
							if ("com.cyrevik.app.carpool.cdd.UserCallCddActivity"
									.equals(topActivityName)) {
								Intent intent = new Intent(
										"com.cyrevik.app.CALLCDDMESSAGERECEIVED_ACTION");
								intent.putExtra("channel", channel);
								intent.putExtra("extras", extrasStrings);
								intent.putExtra("notifactionId", ""
										+ notificationid);
								context.sendBroadcast(intent);
							} 
						
						}
						else if (channel.equals("Cdd-Refuse")) {
							Intent intent1 = new Intent(context,
									CddRefuseActivity.class);
							intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent1.putExtra("channel", channel);
							intent1.putExtra("extras", extrasStrings);
							intent1.putExtra("notifactionId", ""
									+ notificationid);
							context.startActivity(intent1);
						}else if (channel.equals("Cdd-Start")) {

							// Unlike Txi-Start, the id is read from "info_id" inside
							// "information". For {"information":{"info_id":"9"}} the screen gets
							// id "9".
							com.alibaba.fastjson.JSONObject mjson = JSON
									.parseObject(extrasStrings);
							com.alibaba.fastjson.JSONObject information = mjson.getJSONObject("information");
							String id = information.getString("info_id");
							Intent intent1 = new Intent(context,
										CddDetailActivity.class);
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent1.putExtra("id", id);
									intent1.putExtra("typeback", "1");
									intent1.putExtra("notifactionId", ""
										+ notificationid);
									context.startActivity(intent1);

						
								}else if (channel.equals("Edc-Accept")) {
									notificationPlayer = MediaPlayer.create(context,R.raw.user);
								    try {
									notificationPlayer.prepare();
								      } catch (IllegalStateException e) {
									e.printStackTrace();
								      } 
								    catch (Exception e) {
									e.printStackTrace();
								      }
		                           notificationPlayer.start();

									if ("com.cyrevik.app.carpool.edc.CallFreeActivity"
											.equals(topActivityName)) {
										Intent intent = new Intent(
												"com.cyrevik.app.EDCACCEPTMESSAGERECEIVED_ACTION");
										intent.putExtra("channel", channel);
										intent.putExtra("extras", extrasStrings);
										intent.putExtra("notifactionId", ""+ notificationid);
										context.sendBroadcast(intent);
									} else {
										Intent intent1 = new Intent(context,
												CallFreeActivity.class);
										intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent1.putExtra("channel", channel);
										intent1.putExtra("extras", extrasStrings);
										intent1.putExtra("notifactionId", "" + notificationid);
										context.startActivity(intent1);
									}
						 
								}else if (channel.equals("Edc-Refuse")) {
									Intent intent1 = new Intent(context,
											FreeRefuseActivity.class);
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent1.putExtra("channel", channel);
									intent1.putExtra("extras", extrasStrings);
									intent1.putExtra("notifactionId", ""
											+ notificationid);
									context.startActivity(intent1);
								}else if(channel.equals("Edc-Pay")){
								if ("com.cyrevik.app.carpool.freecar.TravelDetailActivity"
										.equals(topActivityName)) {
									Intent intent = new Intent("com.cyrevik.app.EDCPAYMESSAGERECEIVED_ACTION");
									intent.putExtra("channel", channel);
									intent.putExtra("extras", extrasStrings);
									intent.putExtra("typeback", "1");
									intent.putExtra("notifactionId", "" + notificationid);
									context.sendBroadcast(intent);
								} else {
									try{
										com.alibaba.fastjson.JSONObject mjson = JSON
												.parseObject(extrasStrings);
										if (channel.equals("Edc-Pay")) {
											String id = mjson.getString("info_id");
											Intent intent1 = new Intent(context,
													TravelDetailActivity.class);
											intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent1.putExtra("id", id);
											intent1.putExtra("typeback", "1");
											intent1.putExtra("notifactionId", "" + notificationid);
											context.startActivity(intent1);
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}


							}
							else if(channel.equals("Vehicle-Push")){
								     notificationPlayer = MediaPlayer.create(context,R.raw.dcvu);
								    try {
									notificationPlayer.prepare();
								      } catch (IllegalStateException e) {
									e.printStackTrace();
								      } 
								    catch (Exception e) {
									e.printStackTrace();
								      }
		                           notificationPlayer.start();


									Intent intent1 = new Intent(context, VehcleOrderTalkActicity.class);
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent1.putExtra("cate", "cvu");
									intent1.putExtra("channel", channel);
									intent1.putExtra("extras", extrasStrings);
									intent1.putExtra("notifactionId", "" + notificationid);
									context.startActivity(intent1);
							}
							else if (channel.equals("Vehicle-Match-Success")) {
								 if ("com.cyrevik.app.carpool.DriverActiivity"
											.equals(topActivityName)) {
										Intent intent = new Intent(
												"com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION");
										intent.putExtra("cate", "cvu");
										intent.putExtra("notifactionId", ""
												+ notificationid);
										context.sendBroadcast(intent);
									} else {
										Intent intent1 = new Intent(context,
												DriverActiivity.class);
										intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent1.putExtra("cate", "cvu");
										intent1.putExtra("notifactionId", ""
												+ notificationid);
										context.startActivity(intent1);
									}
									 
					 }
							else if(channel.equals("Coache-Ticket")){
								
								     notificationPlayer = MediaPlayer.create(context,R.raw.dbus);
									    try {
										notificationPlayer.prepare();
									      } catch (IllegalStateException e) {
										e.printStackTrace();
									      } 
									    catch (Exception e) {
										e.printStackTrace();
									      }
			                           notificationPlayer.start();


									if ("com.cyrevik.app.carpool.DriverActiivity"
											.equals(topActivityName)) {
										Intent intent = new Intent(
												"com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION");
										intent.putExtra("cate", "rbs");
										intent.putExtra("notifactionId", ""
												+ notificationid);
										context.sendBroadcast(intent);
									} else {
										Intent intent1 = new Intent(context,
												DriverActiivity.class);
										intent1.putExtra("cate", "rbs");
										intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent1);
									}
									 
					 }
							else if (channel.equals("Coache-Aboard")
									|| channel.equals("Coache-Refund")) {
								if ("com.cyrevik.app.carpool.DriverActiivity"
										.equals(topActivityName)) {
									Intent intent = new Intent(
											"com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION");
									intent.putExtra("cate", "rbs");
									intent.putExtra("notifactionId", ""
											+ notificationid);
									context.sendBroadcast(intent);
								} else {
									Intent intent1 = new Intent(context,
											DriverActiivity.class);
									intent1.putExtra("cate", "rbs");
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent1);
								}

							} else if (channel.equals("Vehicle-Destine")) {
						      notificationPlayer = MediaPlayer.create(context,R.raw.dcvu);
							    try {
								notificationPlayer.prepare();
							      } catch (IllegalStateException e) {
								e.printStackTrace();
							      } 
							    catch (Exception e) {
								e.printStackTrace();
							      }
		                           notificationPlayer.start();
								if ("com.cyrevik.app.carpool.vehicle.VehicleOrderActivity"
										.equals(topActivityName)) {
									Intent intent = new Intent(
											"com.cyrevik.app.CALLVEHYUEMESSAGERECEIVED_ACTION");
									intent.putExtra("cate", "cvu");
									intent.putExtra("channel", channel);
									intent.putExtra("extras", extrasStrings);
									intent.putExtra("notifactionId", ""
											+ notificationid);
									context.sendBroadcast(intent);
								} else {
									Intent intent1 = new Intent(context,
											VehicleOrderActivity.class);
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent1.putExtra("cate", "cvu");
									intent1.putExtra("channel", channel);
									intent1.putExtra("extras", extrasStrings);
									intent1.putExtra("notifactionId", ""
											+ notificationid);
									context.startActivity(intent1);
								}

							} 
							else if (channel.equals("Carpool-Destine") || channel.equals("Carpool-Group-Destine")) {
								 notificationPlayer = MediaPlayer.create(context,R.raw.dedc);
								    try {
									notificationPlayer.prepare();
								      } catch (IllegalStateException e) {
									e.printStackTrace();
								      } 
								    catch (Exception e) {
									e.printStackTrace();
								      }
			                           notificationPlayer.start();


								if ("com.cyrevik.app.carpool.freecar.FreeOrderActivity"
										.equals(topActivityName)) {
									Intent intent = new Intent(
											"com.cyrevik.app.CALLFREEECEIVED_ACTION_ACTION");
									intent.putExtra("cate", "edc");
									intent.putExtra("channel", channel);
									intent.putExtra("extras", extrasStrings);
									intent.putExtra("notifactionId", ""
											+ notificationid);
									context.sendBroadcast(intent);
								} else {
									Intent intent1 = new Intent(context,
											FreeOrderActivity.class);
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent1.putExtra("cate", "edc");
									intent1.putExtra("channel", channel);
									intent1.putExtra("extras", extrasStrings);
									intent1.putExtra("notifactionId", ""
											+ notificationid);
									context.startActivity(intent1);
								}

							} else if (channel.equals("Carpool-Cancel")) {
								Intent intent1 = new Intent(context,
										FreeOrderCancelActivity.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent1.putExtra("cate", "edc");
								intent1.putExtra("channel", channel);
								intent1.putExtra("extras", extrasStrings);
								intent1.putExtra("notifactionId", ""
										+ notificationid);
								context.startActivity(intent1);
							}

							else if (channel.equals("Vehicle-Cancel")) {
								Intent intent1 = new Intent(context,
										FreeOrderCancelActivity.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent1.putExtra("cate", "cvu");
								intent1.putExtra("channel", channel);
								intent1.putExtra("extras", extrasStrings);
								intent1.putExtra("notifactionId", ""
										+ notificationid);
								context.startActivity(intent1);

							} else if (channel.equals("Taxi-Cancel")) {
								Intent intent1 = new Intent(context,
										FreeOrderCancelActivity.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent1.putExtra("cate", "txi");
								intent1.putExtra("channel", channel);
								intent1.putExtra("extras", extrasStrings);
								intent1.putExtra("notifactionId", ""
										+ notificationid);
								context.startActivity(intent1);

							} else if (channel.equals("Driver-Cancel")) {
								Intent intent1 = new Intent(context,
										FreeOrderCancelActivity.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent1.putExtra("cate", "cdd");
								intent1.putExtra("channel", channel);
								intent1.putExtra("extras", extrasStrings);
								intent1.putExtra("notifactionId", ""
										+ notificationid);
								context.startActivity(intent1);

							}

							else if (channel.equals("Taxi-Push")) {
								 notificationPlayer = MediaPlayer.create(context,R.raw.dtxi);
								    try {
									notificationPlayer.prepare();
								      } catch (IllegalStateException e) {
									e.printStackTrace();
								      } 
								    catch (Exception e) {
									e.printStackTrace();
								      }
			                           notificationPlayer.start();

								
								Intent intent1 = new Intent(context,
										VehcleOrderTalkActicity.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent1.putExtra("cate", "txi");
								intent1.putExtra("channel", channel);
								intent1.putExtra("extras", extrasStrings);
								intent1.putExtra("notifactionId", ""
										+ notificationid);
								if(topActivityName.contains("com.cyrevik.app.carpool.DriverActiivity"))
								{
									intent1.putExtra("type","1");
								}
								context.startActivity(intent1);
							} else if (channel.equals("Taxi-Match-Success")) {
								 notificationPlayer = MediaPlayer.create(context,R.raw.user);
								    try {
									notificationPlayer.prepare();
								      } catch (IllegalStateException e) {
									e.printStackTrace();
								      } 
								    catch (Exception e) {
									e.printStackTrace();
								      }
			                           notificationPlayer.start();

								if ("com.cyrevik.app.carpool.DriverActiivity"
										.equals(topActivityName)) {
									Intent intent = new Intent(
											"com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION");
									intent.putExtra("cate", "txi");
									intent.putExtra("notifactionId", ""
											+ notificationid);
									context.sendBroadcast(intent);
								} else {
									Intent intent1 = new Intent(context,
											DriverActiivity.class);
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

									intent1.putExtra("cate", "txi");
									intent1.putExtra("notifactionId", ""
											+ notificationid);
									context.startActivity(intent1);
								}

							}

							else if (channel.equals("Taxi-Destine")) {
								 notificationPlayer = MediaPlayer.create(context,R.raw.dtxi);
								    try {
									notificationPlayer.prepare();
								      } catch (IllegalStateException e) {
									e.printStackTrace();
								      } 
								    catch (Exception e) {
									e.printStackTrace();
								      }
			                           notificationPlayer.start();
								if ("com.cyrevik.app.carpool.vehicle.VehicleOrderActivity"
										.equals(topActivityName)) {
									Intent intent = new Intent(
											"com.cyrevik.app.CALLVEHYUEMESSAGERECEIVED_ACTION");
									intent.putExtra("cate", "txi");
									intent.putExtra("channel", channel);
									intent.putExtra("extras", extrasStrings);
									intent.putExtra("notifactionId", ""
											+ notificationid);
									context.sendBroadcast(intent);
								} else {
									Intent intent1 = new Intent(context,
											VehicleOrderActivity.class);
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent1.putExtra("cate", "txi");
									intent1.putExtra("channel", channel);
									intent1.putExtra("extras", extrasStrings);
									intent1.putExtra("notifactionId", ""
											+ notificationid);
									if(topActivityName.contains("com.cyrevik.app.carpool.DriverActiivity"))
									{
										intent1.putExtra("type","1");
									}
								
									
									context.startActivity(intent1);
								}
							} 

							else if (channel.equals("Driver-Push")) {
								 notificationPlayer = MediaPlayer.create(context,R.raw.dcdd);
								    try {
									notificationPlayer.prepare();
								      } catch (IllegalStateException e) {
									e.printStackTrace();
								      } 
								    catch (Exception e) {
									e.printStackTrace();
								      }
			                           notificationPlayer.start();

								Intent intent1 = new Intent(context,
										DriverOrderTalkActivity.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent1.putExtra("channel", channel);
								intent1.putExtra("extras", extrasStrings);
								intent1.putExtra("notifactionId", ""
										+ notificationid);
								if(topActivityName.contains("com.cyrevik.app.carpool.DriverActiivity"))
								{
									intent1.putExtra("type","1");
								}
								context.startActivity(intent1);
							} 
							else if (channel.equals("Driver-Match-Success")) {
								 if ("com.cyrevik.app.carpool.DriverActiivity"
											.equals(topActivityName)) {
										Intent intent = new Intent(
												"com.cyrevik.app.DRIVERMESSAGERECEIVED_ACTION");
										intent.putExtra("cate", "cdd");
										intent.putExtra("notifactionId", ""
												+ notificationid);
										context.sendBroadcast(intent);
									} else {
										Intent intent1 = new Intent(context,
												DriverActiivity.class);
										intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent1.putExtra("cate", "cdd");
										intent1.putExtra("notifactionId", ""
												+ notificationid);
										context.startActivity(intent1);
									}
									 
					 }
							else if (channel.equals("Driver-Destine")) {
								 notificationPlayer = MediaPlayer.create(context,R.raw.dcdd);
								    try {
									notificationPlayer.prepare();
								      } catch (IllegalStateException e) {
									e.printStackTrace();
								      } 
								    catch (Exception e) {
									e.printStackTrace();
								      }
			                           notificationPlayer.start();
								if ("com.cyrevik.app.carpool.driver.DriverOrderActivity"
										.equals(topActivityName)) {
									Intent intent = new Intent(
											"com.cyrevik.app.CALLDRIVERYUEEMESSAGERECEIVED_ACTION");
									intent.putExtra("channel", channel);
									intent.putExtra("extras", extrasStrings);
									intent.putExtra("notifactionId", ""
											+ notificationid);
									context.sendBroadcast(intent);
								} else {
									Intent intent1 = new Intent(context,
											DriverOrderActivity.class);
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent1.putExtra("channel", channel);
									intent1.putExtra("extras", extrasStrings);
									intent1.putExtra("notifactionId", ""
											+ notificationid);
									if(topActivityName.contains("com.cyrevik.app.carpool.DriverActiivity"))
									{
										intent1.putExtra("type","1");
									}
								
									
									
									context.startActivity(intent1);
								}

							} 
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Only a player made during this call can be non-null here. Releasing it on completion
		// frees the native resources after the sound ends. The field still points to the released
		// player, and the next call's release attempt goes through the try block at the top.
		if (notificationPlayer != null) {
			notificationPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		}

	}

	/**
	 * Called only for opened "cabs" notifications. For each listed channel it starts the target
	 * screen unless that exact class is already on top, in which case it does nothing. It never
	 * broadcasts and never plays sound. Every start sends "notifactionId" "0" instead of the real
	 * id.
	 */
	private void routeOpenedNotification(Context context, String channel,
			String topActivityName, String extrasStrings) {
		// Opening an audit notification starts DriverActiivity with no extras, not ApplyCar as on
		// arrival. It is skipped only when ApplyCar itself is on top.
		if (channel.equals("Carpool-Audits") || channel.equals("Taxi-Audits")
				|| channel.equals("Driver-Audits")
				|| channel.equals("Coach-Audits")
				|| channel.equals("Goodsvan-Audits")) {
			if (!"com.cyrevik.app.carpool.comeon.ApplyCar"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context, DriverActiivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent1);
			}

		} else if (channel.equals("Coache-Ticket")
				|| channel.equals("Coache-Aboard")
				|| channel.equals("Coache-Refund")) {
			if (!"com.cyrevik.app.carpool.DriverActiivity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context, DriverActiivity.class);
				intent1.putExtra("cate", "rbs");
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent1);
			}

		} else if (channel.equals("Cvu-Refuse")) {
			if (!"com.cyrevik.app.carpool.cvu.CvuRefuseActivity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context, CvuRefuseActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("cate", "cvu");
				intent1.putExtra("channel", channel);
				intent1.putExtra("extras", extrasStrings);
				intent1.putExtra("notifactionId", "0");
				context.startActivity(intent1);
			}

		} else if (channel.equals("Txi-Refuse")) {
			if (!"com.cyrevik.app.carpool.cvu.CvuRefuseActivity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context, CvuRefuseActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("cate", "txi");
				intent1.putExtra("channel", channel);
				intent1.putExtra("extras", extrasStrings);
				intent1.putExtra("notifactionId", "0");
				context.startActivity(intent1);
			}

		} else if (channel.equals("Cdd-Refuse")) {
			if (!"com.cyrevik.app.carpool.cdd.CddRefuseActivity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context, CddRefuseActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("channel", channel);
				intent1.putExtra("extras", extrasStrings);
				intent1.putExtra("notifactionId", "0");
				context.startActivity(intent1);
			}

		} else if (channel.equals("Edc-Refuse")) {
			if (!"com.cyrevik.app.carpool.dialogactivity.FreeRefuseActivity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context, FreeRefuseActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("channel", channel);
				intent1.putExtra("extras", extrasStrings);
				intent1.putExtra("notifactionId", "0");
				context.startActivity(intent1);
			}

		} else if (channel.equals("Vehicle-Push")) {
			if (!"com.cyrevik.app.carpool.dialogactivity.VehcleOrderTalkActicity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context,
						VehcleOrderTalkActicity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("cate", "cvu");
				intent1.putExtra("channel", channel);
				intent1.putExtra("extras", extrasStrings);
				intent1.putExtra("notifactionId", "0");
				context.startActivity(intent1);
			}

		} else if (channel.equals("Vehicle-Destine")) {
			if (!"com.cyrevik.app.carpool.vehicle.VehicleOrderActivity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context, VehicleOrderActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("cate", "cvu");
				intent1.putExtra("channel", channel);
				intent1.putExtra("extras", extrasStrings);
				intent1.putExtra("notifactionId", "0");
				context.startActivity(intent1);
			}

		} else if (channel.equals("Carpool-Destine") || channel.equals("Carpool-Group-Destine")) {
			if (!"com.cyrevik.app.carpool.freecar.FreeOrderActivity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context, FreeOrderActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("cate", "edc");
				intent1.putExtra("channel", channel);
				intent1.putExtra("extras", extrasStrings);
				intent1.putExtra("notifactionId", "0");
				context.startActivity(intent1);
			}

		} else if (channel.equals("Carpool-Cancel")) {
			if (!"com.cyrevik.app.carpool.freecar.FreeOrderCancelActivity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context,
						FreeOrderCancelActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("cate", "edc");
				intent1.putExtra("channel", channel);
				intent1.putExtra("extras", extrasStrings);
				intent1.putExtra("notifactionId", "0");
				context.startActivity(intent1);
			}

		} else if (channel.equals("Vehicle-Cancel")) {
			if (!"com.cyrevik.app.carpool.freecar.FreeOrderCancelActivity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context,
						FreeOrderCancelActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("cate", "cvu");
				intent1.putExtra("channel", channel);
				intent1.putExtra("extras", extrasStrings);
				intent1.putExtra("notifactionId", "0");
				context.startActivity(intent1);
			}

		} else if (channel.equals("Taxi-Cancel")) {
			if (!"com.cyrevik.app.carpool.freecar.FreeOrderCancelActivity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context,
						FreeOrderCancelActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("cate", "txi");
				intent1.putExtra("channel", channel);
				intent1.putExtra("extras", extrasStrings);
				intent1.putExtra("notifactionId", "0");
				context.startActivity(intent1);
			}

		} else if (channel.equals("Driver-Cancel")) {
			if (!"com.cyrevik.app.carpool.freecar.FreeOrderCancelActivity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context,
						FreeOrderCancelActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("cate", "cdd");
				intent1.putExtra("channel", channel);
				intent1.putExtra("extras", extrasStrings);
				intent1.putExtra("notifactionId", "0");
				context.startActivity(intent1);
			}

		} else if (channel.equals("Taxi-Push")) {
			if (!"com.cyrevik.app.carpool.dialogactivity.VehcleOrderTalkActicity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context,
						VehcleOrderTalkActicity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("cate", "txi");
				intent1.putExtra("channel", channel);
				intent1.putExtra("extras", extrasStrings);
				intent1.putExtra("notifactionId", "0");
				context.startActivity(intent1);
			}

		} else if (channel.equals("Taxi-Destine")) {
			if (!"com.cyrevik.app.carpool.vehicle.VehicleOrderActivity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context, VehicleOrderActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("cate", "txi");
				intent1.putExtra("channel", channel);
				intent1.putExtra("extras", extrasStrings);
				intent1.putExtra("notifactionId", "0");
				context.startActivity(intent1);
			}

		} else if (channel.equals("Driver-Destine")) {
			if (!"com.cyrevik.app.carpool.driver.DriverOrderActivity"
					.equals(topActivityName)) {
				Intent intent1 = new Intent(context, DriverOrderActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("channel", channel);
				intent1.putExtra("extras", extrasStrings);
				intent1.putExtra("notifactionId", "0");
				context.startActivity(intent1);
			}

		} else {
			Intent intent1 = new Intent(context, MainActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);
		}

	}

	/**
	 * The result goes to the shared PushEventDispatcher first and then to the base class, so the
	 * dispatcher sees it before any default handling.
	 */
	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {

		PushEventDispatcher.getInstance().onAliasOperatorResult(context,
				jPushMessage);
		super.onAliasOperatorResult(context, jPushMessage);
	}

	/**
	 * Tag-check results follow the same order: dispatcher first, then super.
	 */
	@Override
	public void onCheckTagOperatorResult(Context context,
			JPushMessage jPushMessage) {

		PushEventDispatcher.getInstance().onCheckTagOperatorResult(context,
				jPushMessage);
		super.onCheckTagOperatorResult(context, jPushMessage);
	}

	/**
	 * Command results are only logged, and the base implementation is not called.
	 */
	@Override
	public void onCommandResult(Context context, CmdMessage cmdMessage) {

		Log.e(TAG, "[onCommandResult] " + cmdMessage);


	}

	/**
	 * Connection changes are only logged. Nothing here retries or records the state.
	 */
	@Override
	public void onConnected(Context context, boolean isConnected) {

		Log.e(TAG, "[onConnected] " + isConnected);


	}

	/**
	 * Custom (in-app) messages are only logged. Only notification messages are routed to screens.
	 */
	@Override
	public void onMessage(Context context, CustomMessage customMessage) {
		Log.e(TAG, "[onMessage] " + customMessage);
	}

	/**
	 * Mobile-number results are forwarded to the dispatcher first and then to super, like the
	 * alias and tag results.
	 */
	@Override
	public void onMobileNumberOperatorResult(Context context,
			JPushMessage jPushMessage) {
		PushEventDispatcher.getInstance().onMobileNumberOperatorResult(context,
				jPushMessage);
		super.onMobileNumberOperatorResult(context, jPushMessage);
	}

	@Override
	public void onMultiActionClicked(Context context, Intent intent) {
		Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
		// The JPush action extra names the button that was pressed. The three known values are
		// only logged and no screen is opened.
		Bundle nExtras = intent.getExtras();
		String nJson = nExtras.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        // A tap without the action extra is logged at debug level, and the method returns before
        // the comparisons.
        if (null == nJson) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }

        if ("my_extra1".equals(nJson)) {
			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if ("my_extra2".equals(nJson)) {
			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if ("my_extra3".equals(nJson)) {
			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
	}

	/**
	 * Logs the message and then routes it. Routing, including any splash wait, runs on the thread
	 * that delivers this callback.
	 */
	@Override
	public void onNotifyMessageArrived(Context context,
			NotificationMessage notificationMessage) {
		Log.e(TAG, "[onNotifyMessageArrived] " + notificationMessage);
		routeNotification(context, notificationMessage);

	}

	/**
	 * A dismissed notification is only logged. Any sound started on its arrival keeps playing
	 * until it completes.
	 */
	@Override
	public void onNotifyMessageDismiss(Context context,
			NotificationMessage notificationMessage) {
       Log.e(TAG, "[onNotifyMessageDismiss] " + notificationMessage);
		
	}

	/**
	 * Handles taps on a notification. The extras are parsed as on arrival, and dotype "cabs" goes
	 * to routeOpenedNotification while "yjsb" opens AgentActivity. Any other dotype, empty extras,
	 * or a JSON error does nothing.
	 */
	@Override
	public void onNotifyMessageOpened(Context context,
			NotificationMessage notificationMessage) {
		Log.e(TAG, "[onNotifyMessageOpened] " + notificationMessage);
		String extrasStrings = notificationMessage.notificationExtras;
		int notificationid = notificationMessage.notificationId;
		if (!JPushHelper.isEmpty(extrasStrings)) {
			try {
				JSONObject alljson = new JSONObject(extrasStrings);
				if (alljson != null && alljson.length() > 0) {
					// The same parsing rules apply as on arrival: "{}" is skipped, and a missing
					// "dotype" throws JSONException, which is caught below.
					JSONObject json = new JSONObject(extrasStrings);
					String dotype  = json.getString("dotype");
				   if("cabs".equals(dotype)){
					 // The top task is looked up only for "cabs". An empty task list is handled
					 // as in routeNotification.
					 ActivityManager SpringMonitoredActivity = (ActivityManager) context
							 .getSystemService(Context.ACTIVITY_SERVICE);
					 List<ActivityManager.RunningTaskInfo> MonitoredActivity = SpringMonitoredActivity
							 .getRunningTasks(1);
					 String topActivityName = MonitoredActivity.isEmpty() ? ""
							 : MonitoredActivity.get(0).topActivity.getClassName();
					 // A missing "channel" throws JSONException here, before the router runs. The
					 // real notification id is not passed on; the router sends "0".
					 routeOpenedNotification(context,
							 json.getString("channel"), topActivityName,
							 extrasStrings);
				   }else if("yjsb".equals(dotype)){
					   // 代理商
					   Intent intent1 = new Intent(context,
							   AgentActivity.class);
					   // Started with no extras and no check of the top activity, so tapping
					   // several of these notifications can stack agent screens.
					   intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					   context.startActivity(intent1);
					   
				   }
				}
		} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The registration id is only logged. Nothing stores it or sends it to a server.
	 */
	@Override
	public void onRegister(Context context, String registration_id) {

		Log.e(TAG, "[onRegister] " + registration_id);


	}

	/**
	 * Tag results go to PushEventDispatcher, and then the base class handles them.
	 */
	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {

		PushEventDispatcher.getInstance().onTagOperatorResult(context,
				jPushMessage);
		super.onTagOperatorResult(context, jPushMessage);
	}

}
