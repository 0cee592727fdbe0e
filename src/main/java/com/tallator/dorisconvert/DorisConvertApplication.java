/*
 * Boots the Spring application; component scanning from this package picks up the controllers in
 * its subpackages.
 */
package com.tallator.dorisconvert;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DorisConvertApplication {

	public static void main(String[] args) {
		SpringApplication.run(DorisConvertApplication.class, args);
	}

}
