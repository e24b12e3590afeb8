/*
 * Lists the states an order can be in and converts between them and text. Parse maps the server's
 * status strings to constants, and toStr turns a constant into a localized label from Android
 * string resources. allowDeleteOrderInBag decides which states allow an order to be removed from
 * the bag. A status string that Parse does not recognize becomes none, which then gets the default
 * label and is not deletable.
 */
package bejo.woo.Res.OrderModels;

import android.content.Context;

import ir.telnono.tourismagency.R;

public enum OrderStatusType {
          pending,
          processing,
          on_hold,//on-hold
          completed,
          cancelled,
          refunded,
          failed,
          /**
           * No string in Parse maps to paid or none. Parse therefore never returns paid, and none
           * marks an unrecognized status.
           */
          paid,
          none;
          /**
           * Looks up the resource string for the given constant. none falls to the default label.
           * A null constant throws NullPointerException at the switch, and the initial empty
           * result is always overwritten.
           */
          public static String toStr(Context context, OrderStatusType orderStatusType) {
                    String res = "";
                    switch (orderStatusType) {
                              case pending:
                                        res = context.getString(R.string.status_order_pending);
                                        break;
                              case processing:
                                        res = context.getString(R.string.status_order_processing);
                                        break;
                              case on_hold:
                                        res = context.getString(R.string.status_order_on_hold);
                                        break;
                              case completed:
                                        res = context.getString(R.string.status_order_completed);
                                        break;
                              case refunded:
                                        res = context.getString(R.string.status_order_refunded);
                                        break;
                              case cancelled:
                                        res = context.getString(R.string.status_order_cancelled);
                                        break;
                              case failed:
                                        res = context.getString(R.string.status_order_failed);
                                        break;
                              case paid:
                                        res = context.getString(R.string.status_order_paid);
                                        break;
                              default:
                                        res = context.getString(R.string.status_order_none);
                                        break;
                    }
                    return res;
          }
          /**
           * Returns true for processing, on_hold, completed, refunded, cancelled and paid. It
           * stays false for pending, failed and none, since none has no case. A null argument
           * throws NullPointerException at the switch.
           */
          public static boolean allowDeleteOrderInBag(OrderStatusType ord) {
                    boolean res = false;
                    switch (ord) {
                              case pending:
                                        break;
                              case processing:
                                        res = true;
                                        break;
                              case on_hold:
                                        res = true;
                                        break;
                              case completed:
                                        res = true;
                                        break;
                              // refunded has no statement of its own and falls through into
                              // cancelled's case, so both set the result to true.
                              case refunded:
                                        case cancelled:res = true;
                                        break;
                              case failed:
                                        break;
                              case paid:
                                        res = true;
                                        break;
                    }
                    return res;
          }
          /**
           * Matches exact, case-sensitive strings, and the hyphenated "on-hold" becomes on_hold.
           * For example, Parse("Completed") or Parse("paid") returns none, while
           * Parse("completed") returns completed. A null string throws NullPointerException from
           * the string switch.
           */
          public static OrderStatusType Parse(String status_type) {
                    OrderStatusType res = none;
                    switch (status_type) {
                              case "pending":
                                        res = pending;
                                        break;
                              case "processing":
                                        res = processing;
                                        break;
                              case "on-hold":
                                        res = on_hold;
                                        break;
                              case "completed":
                                        res = completed;
                                        break;
                              case "refunded":
                                        res = refunded;
                                        break;
                              case "failed":
                                        res = failed;
                                        break;
                              case "cancelled":
                                        res = cancelled;
                                        break;
                    }
                    return res;
          }
}
