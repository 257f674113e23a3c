/*
 * Example caller: sends one message through APISendSMS.getInstance() and prints what came back.
 *
 * java -cp target/classes:$(cat target/classpath.txt) examples/SendSms.java URL APIKEY SECRETKEY MODE PHONE MESSAGE [BRAND [CONFIRMID ENVIRONMENT]]
 *   MODE default        domestic under the default brand name
 *   MODE brand          domestic under BRAND
 *   MODE international  international under BRAND; RequestId goes along when CONFIRMID > 0 and ENVIRONMENT is live
 */
import com.mitanor.common.APISendSMS;
import com.mitanor.common.ConfirmMessage;

public class SendSms {
	public static void main(String[] args) throws Exception {
		String url = args[0], apiKey = args[1], secretKey = args[2], mode = args[3];
		ConfirmMessage sms = new ConfirmMessage(args.length > 8 ? args[8] : "");
		sms.setPhoneNumber(args[4]);
		sms.setMessage(args[5]);
		if (args.length > 7) {
			sms.setConfirmId(Long.parseLong(args[7]));
		}
		APISendSMS api = APISendSMS.getInstance();
		int ret;
		if (mode.equals("default")) {
			ret = api.sendSMSMessageDomesticallyXMLResponse(sms, apiKey, secretKey, url);
		} else if (mode.equals("brand")) {
			ret = api.sendSMSMessageDomesticallyXMLResponse(sms, args[6], apiKey, secretKey, url);
		} else {
			sms.setVendors(args[6]);
			ret = api.sendSMSMessageInternationalJSonResponse(sms, apiKey, secretKey, url);
		}
		System.out.println("returned " + ret + ", result code " + sms.getResultCode() + ", SMS id " + sms.getSmsId());
	}
}
