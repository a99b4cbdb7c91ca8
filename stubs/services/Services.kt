// Stand-in for the crash-reporting service's SDK entry point, which no registry here serves.
package services

object Services
