/*
 * Runs an interactive console tool that manages a gateway's server certificates, using a store
 * folder named on the command line. main checks the folder and sets up a stdin reader and the
 * class handle. processCommand then lists the four command names, reads one choice and invokes the
 * private static method with that name through reflection. Each command collects its data with
 * getUserInput or getCertificate and passes the work to a Csr object: requesting, importing,
 * locally generating or removing certificates. Failures go through error, which prints and throws,
 * so the exception climbs back to main and the process exits with status 1; a normal return exits
 * with 0.
 */
package com.caltarex.wspagent.mgmt.scripting;

import com.caltarex.wspagent.mgmt.servlet.Csr;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

//
// This class is the main driver class for manipulations on server certificates
// of this WAP Gateway.
//

public class Certificates {

    // Store folder
    static private String storeDir;

    /**
     * Class handle that processCommand uses to look up command methods by name. It is set in main
     * just before processCommand runs, so it is null until then.
     */
    static private Class myClass;

    /**
     * Shared stdin reader used by getUserInput and getCertificate. It must be created in main
     * before either is called, and using one reader keeps buffered lines from being lost between
     * prompts.
     */
    static private BufferedReader reader;

    /**
     * Expects three arguments, of which only the third, the store folder, is read here. It exits
     * with 1 for bad syntax, for a folder problem or for any exception from the command, and with
     * 0 when the command returns normally.
     */
    static public void main (String args[]) {

        // Get directory where to store certificates
        try {
            // With fewer than three arguments this index throws ArrayIndexOutOfBoundsException,
            // which the catch below turns into the usage text and exit status 1.
            storeDir = args[2];
            // A trailing slash lets later code build paths by plain concatenation. For example
            // "/var/certs" becomes "/var/certs/", and the pending store file is then
            // "/var/certs/store".
            if (!storeDir.endsWith("/")) storeDir += "/";
        }
        catch (Exception e) {
            System.out.println("Invalid syntax. Use:");
            System.out.println("    java com.caltarex.wspagent.mgmt.scripting.Certificates <dbaseAddress> <dbasePort> <storeDir>");
            System.exit(1);
        }

        // Check for a valid store directory
        File dir = new File(storeDir);
        // The four checks run in order and stop at the first failure, so a missing folder is
        // reported as missing rather than as unreadable. Write access is required because
        // requestCertificates deletes the store file kept in this folder.
        if (!dir.exists()) {
            System.out.println("Store directory does not exist");
            System.exit(1);
        }
        if (!dir.isDirectory()) {
            System.out.println("Store directory is not a directory");
            System.exit(1);
        }
        if (!dir.canRead()) {
            System.out.println("Store directory is not readable");
            System.exit(1);
        }
        if (!dir.canWrite()) {
            System.out.println("Store directory is not writable");
            System.exit(1);
        }

        // Prepare stdin for reading
        reader = new BufferedReader(new InputStreamReader(System.in));

        // Remember my class definition
        myClass = new Certificates().getClass();

        // Read one command
        try { processCommand(); } catch (Exception e) { System.exit(1); }

        // Reached only when the command method returned without throwing.
        System.exit(0);
    }

    //
    // Allowed commands
    //

    private final static String[] cmds = {"requestCertificates",
                                          "useCertificates",
                                          "selfSignedCertificates",
                                          "removeCertificates"
                                         };

    /**
     * Parallel to cmds: cmdHelp[i] describes cmds[i], and showList indexes both arrays with the
     * same i, so they must keep equal length and order. Each entry in cmds must match the name of
     * a declared no-argument method exactly, because processCommand finds the handler by that
     * string.
     */
    private final static String[] cmdHelp = {
                                          "Request server certificates from your CA",
                                          "Prepare server certificates received from your CA for use by WTLS",
                                          "Generate self signed certificates for use by WTLS",
                                          "Permanently delete your server certificates"
                                         };

    //
    // This method processes one management command
    //

    static private void processCommand ()
    throws Exception {

        // Stays null unless the answer matches one of cmds, which is how an unknown command is
        // detected below.
        Method method = null;
        String choice;

        System.out.println("\nAvailable commands:");

        showList (cmds, cmdHelp);

        // Get user choice
        choice = getUserInput("Command");

        // The answer is already trimmed, so input made only of spaces also counts as empty. error
        // throws, so nothing after it runs for an empty choice.
        if (choice.equals("")) error("Command code is mandatory");

        // Get the specified command method
        for (int i = 0; i < cmds.length; i++) {
            // Matching is exact and case-sensitive, so "removecertificates" matches nothing and is
            // reported as unknown. Only names listed in cmds can be invoked, even though the class
            // declares other private static methods.
            if (choice.equals(cmds[i])) {
                try {
                    // A null parameter-type array asks for the method that takes no arguments.
                    // getDeclaredMethod also finds private methods, and every handler is private.
                    method = myClass.getDeclaredMethod(choice,null);
                }
                catch (Exception e) {
                    error("Method retrieval error");
                }
                break;
            }
        }
        if (method == null) error("Unknown command");

        // Execute proper command
        try {
            // The blank lines before and after the call separate the command's own output from the
            // menu and the prompt.
            System.out.println();
            // The target is static, so null is passed as the instance, and null arguments fit the
            // empty parameter list. An exception thrown inside the command arrives wrapped in
            // InvocationTargetException, which none of the catches below handle. It therefore
            // propagates to main and ends the process with status 1, the same way the exceptions
            // raised by error do.
            method.invoke(null, null);
            System.out.println();
        }
        catch (IllegalAccessException e) { error("Method invocation error"); }
        catch (IllegalArgumentException e) { error("Method invocation error"); }
        catch (NullPointerException e) { error("Method invocation error"); }
        catch (ExceptionInInitializerError e) { error("Method invocation error"); }
    }

    //
    // This method processes the requestCertificates command
    //

    static private void requestCertificates ()
    throws Exception {

        int validityDays;
        String orgName;
        String serviceName;
        String country;
        String commonName;
        String password;
        String choice;
        String csr512;
        String csr768;
        String csr1024;

        // The flow collects a store password, the name fields, a country and a validity period,
        // asks for confirmation, then generates three requests of 512, 768 and 1024 bits from one
        // Csr, in that order.
        System.out.println("This selection lets you request a new set of certificates from a trusted");
        System.out.println("Certifying Authority. Go through all the screens one by one. At the end ");
        System.out.println("of the process, the Certificate Requests will be generated and you will ");
        System.out.println("be in a position to send them to your Certifying Authority.");
        System.out.println("");
        System.out.println("A set of three certificate requests will be generated, one for 512 bit ");
        System.out.println("keys, one for 768 bit keys, and one for 1024 bit keys.");
        System.out.println("");

        // Check if old Certificate Requests are pending
        File fileName = new File (storeDir + "store");
        // A file named store in the folder marks key pairs whose signed certificates were never
        // imported by useCertificates, and continuing will delete it later.
        if (fileName.exists()) {
            System.out.println("You already generated key pairs and a Certificate Signing Request,");
            System.out.println("and you did not yet process the trusted Server Certificates returned");
            System.out.println("by the Certifying Authority for these CSRs.");
            System.out.println("");
            System.out.println("All information about these old key pairs and CSRs will be lost if you");
            System.out.println("create new CSRs, and you will not be able to use the certificates");
            System.out.println("received from the CA for your previous CSRs.");
            System.out.println("");
            System.out.println("You should cancel this operation if you are still expecting an answer");
            System.out.println("from the CA for your old certificates.");
            System.out.println("");

            choice = getUserInput("Do you want to proceed (yes/no)");

            // Only "yes", in any case, continues; "y" or an empty answer cancels the command here.
            if (!choice.equalsIgnoreCase("yes")) error("Operation canceled");
        }

        // Get password to use to access server certificates
        System.out.println("Please enter the password you want to use to store your keys and certificates");
        System.out.println("until you receive the signed certificates from your certifying authority.");
        System.out.println("");
        System.out.println("You will need to specify this password again when you want to process these");
        System.out.println("signed certificates.");

        while (true) {
            password = getUserInput("Store password");
            // Length is counted after trimming. An answer of "  abcdef " becomes "abcdef", which
            // has 6 characters and is accepted, while "abc12" has 5 and the prompt repeats.
            if (password.length() >= 6) break;
            System.out.println("    Store password must be at least 6 characters long");
        }

        // Get name of organization
        System.out.println("Please enter the name of your organization. This is typically the name of ");
        System.out.println("your Company or the name of your WAP service.");
        System.out.println("");
        System.out.println("Please note that this is a generic name, and you will have the opportunity ");
        System.out.println("later to provide a more specific name, if needed. ");
        System.out.println("");
        System.out.println("If your Company provides several WAP services, you can for example provide ");
        System.out.println("your Company name here in a form such as 'Telco xxxxx WAP' Services and ");
        System.out.println("later provide a specific service identifier such as 'Telco xxxxx Stock Quotes ");
        System.out.println("service', provided all these services are handled by different WAP Gateway ");
        System.out.println("and each Gateway has its own set of server certificates.");

        while (true) {
            orgName = getUserInput("Organization name");
            // Loops until the trimmed answer is non-empty. The service name asked next has no such
            // check and may be empty.
            if (orgName.length() != 0) break;
            System.out.println("    Organization name is mandatory");
        }

        // Get service name
        System.out.println("Please provide the name of the service in your organization which manages this");
        System.out.println("WAP Gateway. If you have several WAP Gateways, each providing a different ");
        System.out.println("service and each having its own set of server certificates, you should");
        System.out.println("identify the specific service to which this set of certificates applies here.");

        serviceName = getUserInput("Service name");

        // Get Country
        System.out.println("Please enter the country for which these certificates apply. This is typically ");
        System.out.println("either the country where your Gateway is installed or the country where your ");
        System.out.println("organization resides.");
        System.out.println("");
        System.out.println("Enter either:");
        System.out.println("   - The two letter ISO code for the requested country,");
        System.out.println("   - Nothing to use your current country code,");
        System.out.println("   - The string 'list' to get a list of available countries.");

        while (true) {
            country = getUserInput("Country code");

            if (country.length() == 0) {
                // An empty answer takes the country of the JVM's default locale and skips the ISO
                // check further down.
                country = Locale.getDefault().getCountry();
                break;
            }

            if (country.equalsIgnoreCase("list")) {
                System.out.println("Available country codes:");
                String[] countries = Locale.getISOCountries();

                for (int i = 0; i < countries.length; i++) {
                    // Country names are shown in the default locale's language. After the list is
                    // printed the loop asks again without accepting a value.
                    Locale locale = new Locale(Locale.getDefault().getLanguage(),countries[i]);
                    System.out.println("    " + countries[i] + ": " + locale.getDisplayCountry());
                }
                continue;
            }

            // isCountryValid compares case-sensitively against the upper-case ISO codes, so "FR"
            // passes while "fr" is reported as unknown.
            if (isCountryValid(country)) break;

            System.out.println("    Unknown country code");
        }

        // Get common name
        System.out.println("Please enter the common name to associate with these certificates. The WAP");
        System.out.println("specification recommends to use the domain name of your Gateway or its IP address.");

        while (true) {
            commonName = getUserInput("Common name");
            if (commonName.length() != 0) break;
            System.out.println("    Common name is mandatory");
        }

        // Get certificate validity period
        System.out.println("Please enter the number of days you want these certificates to be valid. ");
        System.out.println("After that many days, these certificates will automatically be revoked ");
        System.out.println("and terminals will not be able to authenticate your gateway anymore.");

        while (true) {
            String days = getUserInput("Validity days");
            try {
                // Non-numeric input raises NumberFormatException, which is caught and repeats the
                // prompt; an answer like "90 days" is rejected this way.
                validityDays = Integer.parseInt(days);
            }
            catch (Exception e) {
                System.out.println("    Validity days is not numeric");
                continue;
            }
            if (validityDays <= 0) {
                System.out.println("    Validity days cannot be negative or null");
                continue;
            }
            // The accepted range is 1 to 1460 days. "0" and "-5" fail the check above, "1461"
            // falls through to the message below, and "365" breaks out of the loop.
            if (validityDays <= 1460) break;
            System.out.println("    Validity days cannot exceed four years");
        }

        // Ok, we are ready to start. Show entered data and ask for confirmation
        System.out.println("The tool is now ready to generate your public and private keys and the ");
        System.out.println("associated Certificate Requests.");
        System.out.println("");
        System.out.println("You provided the following information:");
        System.out.println("    Organization: " + orgName);
        System.out.println("    Service name: " + serviceName);
        // This locale is built only to print the country's display name next to its code.
        Locale locale = new Locale(Locale.getDefault().getLanguage(), country);
        System.out.println("    Country:      " + country + " (" + locale.getDisplayCountry() + ")");
        System.out.println("    Common name:  " + commonName);
        System.out.println("    Validity:     " + validityDays + " days");

        // error always throws, so this loop body runs at most once, and any answer other than
        // "yes" ends the command. Nothing on disk has been touched before this point.
        while (!getUserInput("Are you sure you want to proceed with these data (yes/no)").equalsIgnoreCase("yes")) {
            error("Operation cancelled");
        }

        // Remove old key store
        fileName.delete();

        // Generate the requested CSRs
        System.out.println("Your certificates requests will be displayed as they are generated. You should");
        System.out.println("cut and paste them to a file which you can then use to send this CSRs to your");
        System.out.println("certifying authority.");

        // Prepare CSR management
        Csr csr = new Csr(password,storeDir);
        // The request data are loaded once and reused for all three key sizes. The path argument
        // names a file called csr in the store folder.
        csr.loadRequestInfo(storeDir + "csr",serviceName,orgName,country,commonName,validityDays);

        // Generate a 512 bits certificate request
        System.out.println("");
        System.out.print("    Generating 512 bits Certificate Signature Request...");
        // A null result means generation failed. It is checked only after " Done." is printed, so
        // the error message follows that text, and the larger sizes are never attempted.
        csr512 = csr.generateCertificateRequest(512);
        System.out.println(" Done.");
        if (csr512 == null) error("Unable to generate 512 bits Certificate Signature Request");
        System.out.println(csr512);

        // Generate a 768 bits certificate request
        System.out.print("    Generating 768 bits Certificate Signature Request...");
        csr768 = csr.generateCertificateRequest(768);
        System.out.println(" Done.");
        if (csr768 == null) error("Unable to generate 768 bits Certificate Signature Request");
        System.out.println(csr768);

        // Generate a 1024 bits certificate request
        System.out.print("    Generating 1024 bits Certificate Signature Request...");
        // The 1024 bit request is generated only when both smaller ones succeeded. Each request
        // text is printed as soon as it exists, so earlier ones are already on screen if a later
        // one fails.
        csr1024 = csr.generateCertificateRequest(1024);
        System.out.println(" Done.");
        if (csr1024 == null) error("Unable to generate 1024 bits Certificate Signature Request");
        System.out.println(csr1024);

        // Stop
        System.out.println("Your Certificate Signature Requests have been generated. Forward them to your CA");
        System.out.println("and use this tool again to process the signed certificates when you receive them");
        System.out.println("from your CA. This will allow WTLS to use them to let remote clients");
        System.out.println("authenticate your WAP Gateway.");
    }

    /**
     * Linear scan over Locale.getISOCountries that returns true only when a code matches exactly,
     * including case.
     */
    static private boolean isCountryValid (String country) {
        String[] countries = Locale.getISOCountries();
        for (int i = 0; i < countries.length; i++) {
            if (countries[i].equals(country)) return true;
        }
        return false;
    }

    //
    // This method processes the useCertificates command
    //

    static private void useCertificates ()
    throws Exception {

        String password;
        String result512;
        String result768;
        String result1024;
        String wtlsError;

        // The flow requires the pending store, asks for its password, imports the signed
        // certificates for 512, 768 and 1024 bits in that order, and then generates the WTLS data.
        System.out.println("This selection lets you process a set of trusted Certificates received");
        System.out.println("from a Certifying Authority. From the set of keys generated when the");
        System.out.println("Certificate Signing Requests were created and the content of the trusted");
        System.out.println("Certificates received from the CA, this tool will generate the proper");
        System.out.println("WTLS configuration information so Server Certificates can be used.");
        System.out.println("");

        // Check for old Certificate Requests
        File csrFile = new File (storeDir + "store");
        // Without the store file left by requestCertificates there are no key pairs to match with
        // the signed certificates, so the command stops before asking for anything.
        if (!csrFile.exists()) {
            System.out.println("    No keystore found. You did not generate Certificate Signing Requests yet,");
            System.out.println("    or your keystore was accidentally destroyed since you sent your CSRs to");
            System.out.println("    your Certifying Authority.");
            error("Unable to process your signed certificates.");
        }

        // Get password to use to access server certificates
        System.out.println("You were asked for a store password when you created your Certificate");
        System.out.println("Signing Requests earlier on. Please provide this same password now.");

        while (true) {
            password = getUserInput("Store password");
            // The same six-character rule applies as when the requests were made; whether the
            // password matches the stored one is decided inside Csr, not here.
            if (password.length() >= 6) break;
            System.out.println("    Store password must be at least 6 characters long");
        }

        // Prepare CSR management
        Csr csr = new Csr(password,storeDir);

        // Certificate installation
        System.out.println("Please cut and paste the 512 bits signed certificate you received from your");
        System.out.println("Certifying authority below. End your input with an empty line.");
        // getCertificate runs before processCertificate, so the user pastes each certificate right
        // after its prompt. The text is converted with the platform default charset. A non-null
        // return is the failure text, shown through error, which stops the command before the next
        // size is requested.
        if ((result512 = csr.processCertificate(512,getCertificate("512 bits certificate").getBytes())) != null) {
            System.out.println("Unable to process 512 bits certificate:");
            error(result512);
        }

        System.out.println("Please cut and paste the 768 bits signed certificate you received from your");
        System.out.println("Certifying authority below. End your input with an empty line.");
        if ((result768 = csr.processCertificate(768,getCertificate("768 bits certificate").getBytes())) != null) {
            System.out.println("Unable to process 768 bits certificate:");
            error(result768);
        }

        System.out.println("Please cut and paste the 1024 bits signed certificate you received from your");
        System.out.println("Certifying authority below. End your input with an empty line.");
        if ((result1024 = csr.processCertificate(1024,getCertificate("1024 bits certificate").getBytes())) != null) {
            System.out.println("Unable to process 1024 bits certificate:");
            error(result1024);
        }

        // Generate all WTLS data
        System.out.println("Generating WTLS data...");
        // Runs only after all three certificates were accepted. A non-null return is printed as
        // the reason the data could not be generated.
        if ((wtlsError = csr.generateWtlsData()) != null) {
            System.out.println("Unable to generate WTLS data:");
            error(wtlsError);
        }

        // Stop
        System.out.println("");
        System.out.println("The data needed by WTLS to handle your server certificates have been ");
        System.out.println("succesfully generated. Your WAP Gateway can now be authenticated by");
        System.out.println("remote terminals.");
    }

    //
    // This method reads a pasted certificate, up to the first empty line
    //

    static private String getCertificate (String prompt) {
        // Collects the pasted lines, each trimmed and followed by "\n", until a blank line.
        // Pasting "AAA", "BBB" and then an empty line gives "AAA\nBBB\n", and an empty first line
        // returns the empty string.
        String certificate = new String("");
        String input;

        System.out.print("\n" + prompt + ": ");
        try {
            do {
                // At end of input readLine returns null and trim throws NullPointerException. The
                // catch below then ends the process with status 1 instead of returning a partial
                // certificate.
                input = reader.readLine().trim();
                if (input.length() == 0) break;

                certificate = certificate + input + "\n";
            } while (true);
        }
        catch (Exception e) {
            System.out.println("Unable to read user input");
            System.exit(1);
        }
        System.out.println();
        return certificate;
    }

    //
    // This method processes the selfSignedCertificates command
    //

    static private void selfSignedCertificates ()
    throws Exception {

        String orgName;
        String serviceName;
        String country;
        String commonName;
        int validityDays;
        String caFileName;
        String caAlias;
        String caKeyStorePassword;
        String caKeyPassword;
        String choice;
        String error;

        // The command asks the same identity questions as requestCertificates, then optionally for
        // a KeyStore to sign with. No store password is asked for, and Csr is created here without
        // a password or a folder.
        System.out.println("This selection lets you generate WTLS certificates locally without having");
        System.out.println("to go through an external Certifying Authority. These can be generated");
        System.out.println("in one of two ways:");
        System.out.println("");
        System.out.println("You can generate true self-signed certificates, in which case the WTLS");
        System.out.println("certificates are signed with the private keys associated with the");
        System.out.println("certificates themselfs. Such certificates however do not offer any");
        System.out.println("guarantee to their recipients and should therefore only be used for");
        System.out.println("testing purpose.");
        System.out.println("");
        System.out.println("Alternatively, you can sign your WTLS certificates with an existing");
        System.out.println("certificate which you already obtained by some other means. This");
        System.out.println("however requires that this signing certificate be available in");
        System.out.println("a Java KeyStore.");
        System.out.println("");
        System.out.println("Please note that the self-signed certificates generated by this method");
        System.out.println("will overwrite the existing server certificates that you may currently");
        System.out.println("have installed. As a result, these old certificates will be lost.");
        System.out.println("");

        // Get name of organization
        System.out.println("Please enter the name of your organization. This is typically the name of ");
        System.out.println("your Company or the name of your WAP service.");
        System.out.println("");
        System.out.println("Please note that this is a generic name, and you will have the opportunity ");
        System.out.println("later to provide a more specific name, if needed. ");
        System.out.println("");
        System.out.println("If your Company provides several WAP services, you can for example provide ");
        System.out.println("your Company name here in a form such as 'Telco xxxxx WAP' Services and ");
        System.out.println("later provide a specific service identifier such as 'Telco xxxxx Stock Quotes ");
        System.out.println("service', provided all these services are handled by different WAP Gateway ");
        System.out.println("and each Gateway has its own set of server certificates.");

        while (true) {
            orgName = getUserInput("Organization name");
            if (orgName.length() != 0) break;
            System.out.println("    Organization name is mandatory");
        }

        // Get service name
        System.out.println("Please provide the name of the service in your organization which manages this");
        System.out.println("WAP Gateway. If you have several WAP Gateways, each providing a different ");
        System.out.println("service and each having its own set of server certificates, you should");
        System.out.println("identify the specific service to which this set of certificates applies here.");

        serviceName = getUserInput("Service name");

        // Get Country
        System.out.println("Please enter the country for which these certificates apply. This is typically ");
        System.out.println("either the country where your Gateway is installed or the country where your ");
        System.out.println("organization resides.");
        System.out.println("");
        System.out.println("Enter either:");
        System.out.println("   - The two letter ISO code for the requested country,");
        System.out.println("   - Nothing to use your current country code,");
        System.out.println("   - The string 'list' to get a list of available countries.");

        while (true) {
            country = getUserInput("Country code");

            if (country.length() == 0) {
                country = Locale.getDefault().getCountry();
                break;
            }

            if (country.equalsIgnoreCase("list")) {
                System.out.println("Available country codes:");
                String[] countries = Locale.getISOCountries();

                for (int i = 0; i < countries.length; i++) {
                    Locale locale = new Locale(Locale.getDefault().getLanguage(),countries[i]);
                    System.out.println("    " + countries[i] + ": " + locale.getDisplayCountry());
                }
                continue;
            }

            if (isCountryValid(country)) break;

            System.out.println("    Unknown country code");
        }

        // Get common name
        System.out.println("Please enter the common name to associate with these certificates. The WAP");
        System.out.println("specification recommends to use the domain name of your Gateway or its IP address.");

        while (true) {
            commonName = getUserInput("Common name");
            if (commonName.length() != 0) break;
            System.out.println("    Common name is mandatory");
        }

        // Get certificate validity period
        System.out.println("Please enter the number of days you want these certificates to be valid. ");
        System.out.println("After that many days, these certificates will automatically be revoked ");
        System.out.println("and terminals will not be able to authenticate your gateway anymore.");

        while (true) {
            String days = getUserInput("Validity days");
            try {
                validityDays = Integer.parseInt(days);
            }
            catch (Exception e) {
                System.out.println("    Validity days is not numeric");
                continue;
            }
            if (validityDays <= 0) {
                System.out.println("    Validity days cannot be negative or null");
                continue;
            }
            if (validityDays <= 1460) break;
            System.out.println("    Validity days cannot exceed four years");
        }

        // Get Java KeyStore name
        System.out.println("Please enter the name of the Java KeyStore containing the certificate");
        System.out.println("to use to sign your WTLS certificates. If you leave this field blank,");
        System.out.println("this tool will generate true self-signed certificates, i.e.: certificates");
        System.out.println("signed with the private key of the WTLS certificates.");
        System.out.println("");
        System.out.println("If you have available an existing certificate that you want to use to");
        System.out.println("sign the WTLS certificates, enter the full pathname of the Java KeyStore");
        System.out.println("in which this certificate resides.");

        caFileName = getUserInput("KeyStore file name");

        // Get alias info if required
        caAlias = null;
        // These stay null when the KeyStore name is left blank, so generateSelfSignedCertificate
        // then receives an empty file name and nulls for the alias and both passwords.
        caKeyStorePassword = null;
        caKeyPassword = null;

        // A non-blank name requires all three further answers to be non-empty. The KeyStore file
        // itself is not opened or checked here.
        if (caFileName.length() != 0) {
            System.out.println("Please enter the alias name of the certificate you want to use to sign");
            System.out.println("your WTLS certificates in the specified KeyStore.");

            while (true) {
                caAlias = getUserInput("Signing certificate alias");
                if (caAlias.length() != 0) break;
                System.out.println("    Alias name is mandatory");
            }

            System.out.println("Please enter the password to use to access the specified KeyStore.");

            while (true) {
                caKeyStorePassword = getUserInput("KeyStore password");
                if (caKeyStorePassword.length() != 0) break;
                System.out.println("    KeyStore password is mandatory");
            }

            System.out.println("Please enter the password to access the keys associated with the");
            System.out.println("certificate to use to sign your WTLS certificates.");

            while (true) {
                caKeyPassword = getUserInput("Key password");
                if (caKeyPassword.length() != 0) break;
                System.out.println("    Key password is mandatory");
            }
        }

        // Ok, we are ready to start. Show entered data and ask for confirmation
        System.out.println("The tool is now ready to generate your self signed certificates.");
        System.out.println("");
        System.out.println("You provided the following information:");
        System.out.println("    Organization: " + orgName);
        System.out.println("    Service name: " + serviceName);
        // Built only to print the country's display name. The KeyStore answers are not repeated in
        // this summary.
        Locale locale = new Locale(Locale.getDefault().getLanguage(), country);
        System.out.println("    Country:      " + country + " (" + locale.getDisplayCountry() + ")");
        System.out.println("    Common name:  " + commonName);
        System.out.println("    Validity:     " + validityDays + " days");

        while (true) {
            choice = getUserInput("Are you sure you want to proceed with these data (yes/no)");
            // Unlike the other commands, "y" is accepted as well as "yes". error throws, so any
            // other answer ends the command after one prompt.
            if (choice.equalsIgnoreCase("yes") || choice.equalsIgnoreCase("y")) break;
            error("Operation cancelled");
        }

        // Prepare CSR management
        Csr csr = new Csr(null,null);
        // Null is passed for the path, whereas requestCertificates passes the csr file in the
        // store folder.
        csr.loadRequestInfo(null,serviceName,orgName,country,commonName,validityDays);

        System.out.print("    Generating 512 bits RSA keys...");
        // Each key size must succeed before the next one starts. A non-null string is the reason,
        // shown in parentheses, for example "Unable to generate 512 bits RSA keys (reason)".
        error = csr.generateSelfSignedCertificate(512,caFileName,caAlias,caKeyStorePassword,caKeyPassword);
        System.out.println(" Done.");
        if (error != null) error("Unable to generate 512 bits RSA keys (" + error + ")");

        System.out.print("    Generating 768 bits RSA keys...");
        error = csr.generateSelfSignedCertificate(768,caFileName,caAlias,caKeyStorePassword,caKeyPassword);
        System.out.println(" Done.");
        if (error != null) error("Unable to generate 768 bits RSA keys (" + error + ")");

        System.out.print("    Generating 1024 bits RSA keys...");
        error = csr.generateSelfSignedCertificate(1024,caFileName,caAlias,caKeyStorePassword,caKeyPassword);
        System.out.println(" Done.");
        if (error != null) error("Unable to generate 1024 bits RSA keys (" + error + ")");

        // Generate all WTLS data
        System.out.print("    Generating self-signed certificates...");
        // Called once, after all three key sizes succeeded, from the same Csr that holds the
        // loaded request data.
        String wtlsError = csr.generateWtlsData();
        System.out.println(" Done.");
        if (wtlsError != null) error("Unable to generate self-signed certificate (" + wtlsError + ")");

        System.out.println("");
        System.out.println("Your self-signed certificates have been generated and are ready");
        System.out.println("for use by the WAP protocol stack.");
    }

    //
    // This method processes the removeCertificates command
    //

    static private void removeCertificates ()
    throws Exception {

        // There is only one confirmation before removal, and nothing is read from the store folder
        // by this command.
        System.out.println("This command lets you permanently remove server certificates from your");
        System.out.println("WAP Gateway. If you remove these certificates, remote clients will not");
        System.out.println("be anymore able to authenticate your Gateway and your will need to");
        System.out.println("request new certificates from your Certifying Authority.");

        // error throws, so this loop body runs at most once; only "yes", in any case, continues.
        while (!getUserInput("Are you sure you want to proceed (yes/no)").equalsIgnoreCase("yes")) {
            error("Operation cancelled");
        }

        // A new Csr with null password and folder performs the removal, and a false return leads
        // to the message below.
        if (!new Csr(null,null).removeCertificates()) {
            error("Unable to destroy Server Certificates. The database is probably not running");
        }

        error("Server Certificates have been removed");
    }

    //
    // This method throws an error exception
    //

    static private void error (String msg)
    throws Exception {
        // Every failure path uses this to print its message and abort the current command. The
        // thrown Exception carries no text because the message is already on screen, and main's
        // catch only turns it into exit status 1.
        System.out.println(msg);
        throw new Exception();
    }

    //
    // This method prompts the user and reads the response from stdin
    //

    static private String getUserInput (String prompt) {
        String input = null;
        // The prompt is indented and printed without a newline, so the answer is typed on the same
        // line.
        System.out.print("\n    " + prompt + ": ");
        try {
            // Answers are trimmed, so callers compare and measure them without surrounding spaces.
            // At end of input readLine returns null, and the NullPointerException from trim is
            // caught, ending the process with status 1.
            input = reader.readLine().trim();
        }
        catch (Exception e) {
            System.out.println("Unable to read user input");
            System.exit(1);
        }
        System.out.println();
        return input;
    }

    //
    // This method displays an array of commands and their description, nicely aligned
    //

    static private void showList (String[] cmds, String[] help) {

        // Find command maximum length
        String cmd;
        // Holds the length of the longest command name; it starts at 0, so an empty array prints
        // nothing.
        int max = 0;

        for (int i = 0; i < cmds.length; i++) {
            max = Math.max(max,cmds[i].length());
        }

        // Align commands
        max++;
        for (int i = 0; i < cmds.length; i++) {
            cmd = cmds[i];
            // An empty entry prints a blank line instead of a padded row, and help[i] is not read
            // for it.
            if (cmd.equals("")) {
                System.out.println();
            }
            else {
                for (int j = cmd.length(); j < max; j++) { cmd += " "; }
                System.out.println("    " + cmd + ": " + help[i]);
            }
        }
    }
}
