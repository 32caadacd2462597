/*
 * Builds an IAM authentication token for a database user at one host and port, using the AWS SDK's
 * RDS utilities, and hands it out together with the user name as a Credential. Credentials come
 * from the accessKeyId and secretKey options when both are set, and otherwise from the SDK's
 * default provider chain. The region comes from the region option, or from the default region
 * chain when that option is absent.
 */
package br.com.jaldetix.aurorautils.libs.mariadb.plugin.credential.aws;

import br.com.jaldetix.aurorautils.libs.mariadb.HostAddress;
import br.com.jaldetix.aurorautils.libs.mariadb.plugin.Credential;

import java.util.Properties;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.regions.providers.DefaultAwsRegionProviderChain;
import software.amazon.awssdk.services.rds.RdsUtilities;

public class AwsCredentialGenerator {
  private final String authenticationToken;
  private final String userName;

  public AwsCredentialGenerator(Properties nonMappedOptions, String userName, HostAddress hostAddress) {
    this.userName = userName;
    String accessKeyId = nonMappedOptions.getProperty("accessKeyId");
    String secretKey = nonMappedOptions.getProperty("secretKey");
    String region = nonMappedOptions.getProperty("region");

    AwsCredentialsProvider credentialsProvider;
    // Both keys are needed here; if only one is set, it is ignored and the default chain is used
    // instead.
    if (accessKeyId != null && secretKey != null) {
      credentialsProvider = StaticCredentialsProvider.create(
          AwsBasicCredentials.create(accessKeyId, secretKey));
    } else {
      credentialsProvider = DefaultCredentialsProvider.builder().build();
    }

    RdsUtilities utilities = RdsUtilities.builder()
        .credentialsProvider(credentialsProvider)
        .region(region != null ? Region.of(region) : new DefaultAwsRegionProviderChain().getRegion())
        .build();

    // The token is generated once, in the constructor, so every getToken call on this instance
    // returns the same string.
    authenticationToken = utilities.generateAuthenticationToken(builder -> builder
        .username(userName)
        .hostname(hostAddress.host)
        .port(hostAddress.port)
        .credentialsProvider(credentialsProvider)
    );
  }

  public Credential getToken() {
    return new Credential(userName, authenticationToken);
  }
}
