<#-- Settings that reach the templates: -DpackageName, -Dname and -DadditionalProperties. -->
package: ${packageName}
project: ${projectName!"(no name)"}
author: ${author!"(no author)"}
